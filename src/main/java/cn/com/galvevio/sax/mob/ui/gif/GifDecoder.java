package cn.com.galvevio.sax.mob.ui.gif;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes every frame of a GIF87a/GIF89a image into full-size ARGB bitmaps.
 * The constructor throws IllegalArgumentException for bytes that are not a complete GIF.
 */
public class GifDecoder {

	private final byte[] in;
	private int pos;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	public GifDecoder(byte[] data) {
		in = data;
		if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F'
				|| data[3] != '8' || (data[4] != '7' && data[4] != '9') || data[5] != 'a') {
			throw new IllegalArgumentException("not a GIF");
		}
		pos = 6;
		// Logical screen descriptor.
		int width = readShort();
		int height = readShort();
		int packed = read();
		pos += 2; // background colour index and pixel aspect ratio
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(packed) : null;

		int[] canvas = new int[width * height];
		int[] saved = null;
		// Graphic control extension state; it applies to the next image only.
		int delay = 0;
		int disposal = 0;
		int transparent = -1;
		// Disposal of the previous frame, applied before the next one is drawn.
		int lastDisposal = 0;
		int lx = 0;
		int ly = 0;
		int lw = 0;
		int lh = 0;

		while (true) {
			int block = read();
			if (block == 0x3B) { // trailer
				break;
			} else if (block == 0x21) { // extension
				int label = read();
				if (label == 0xF9) {
					read(); // block size, always 4
					int flags = read();
					disposal = (flags >> 2) & 7;
					delay = readShort() * 10;
					transparent = read();
					if ((flags & 1) == 0) {
						transparent = -1;
					}
				}
				skipBlocks();
			} else if (block == 0x2C) { // image descriptor
				int ix = readShort();
				int iy = readShort();
				int iw = readShort();
				int ih = readShort();
				int flags = read();
				int[] table = (flags & 0x80) != 0 ? readColorTable(flags) : globalTable;
				if (table == null) {
					throw new IllegalArgumentException("no colour table");
				}
				byte[] pixels = decodeLzw(iw * ih);

				if (lastDisposal == 2) { // restore to background: transparent
					fill(canvas, width, height, lx, ly, lw, lh);
				} else if (lastDisposal == 3 && saved != null) { // restore previous
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (disposal == 3) {
					saved = canvas.clone();
				}

				boolean interlaced = (flags & 0x40) != 0;
				for (int row = 0; row < ih; row++) {
					int y = iy + (interlaced ? interlacedRow(row, ih) : row);
					if (y >= height) {
						continue;
					}
					for (int col = 0; col < iw; col++) {
						int x = ix + col;
						int index = pixels[row * iw + col] & 0xFF;
						if (x < width && index != transparent) {
							canvas[y * width + x] = table[index];
						}
					}
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				// Browsers treat very short delays as 100 ms; do the same.
				delays.add(delay < 20 ? 100 : delay);

				lastDisposal = disposal;
				lx = ix;
				ly = iy;
				lw = iw;
				lh = ih;
				delay = 0;
				disposal = 0;
				transparent = -1;
			} else {
				throw new IllegalArgumentException("bad block 0x" + Integer.toHexString(block));
			}
		}
		if (frames.isEmpty()) {
			throw new IllegalArgumentException("no frames");
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** Delay of frame n in milliseconds. */
	public int getDelay(int n) {
		return delays.get(n);
	}

	public Bitmap getFrame(int n) {
		return frames.get(n);
	}

	private int read() {
		if (pos >= in.length) {
			throw new IllegalArgumentException("truncated GIF");
		}
		return in[pos++] & 0xFF;
	}

	private int readShort() {
		return read() | (read() << 8);
	}

	private int[] readColorTable(int flags) {
		int[] table = new int[256];
		int size = 2 << (flags & 7);
		for (int i = 0; i < size; i++) {
			table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	private void skipBlocks() {
		int len;
		while ((len = read()) != 0) {
			pos += len;
		}
	}

	/** Data sub-blocks joined into one array. */
	private byte[] readBlocks() {
		int start = pos;
		int total = 0;
		int len;
		while ((len = read()) != 0) {
			total += len;
			pos += len;
		}
		byte[] data = new byte[total];
		for (int p = start, off = 0; off < total; p += len + 1, off += len) {
			len = in[p] & 0xFF;
			System.arraycopy(in, p + 1, data, off, len);
		}
		return data;
	}

	/** Variable-length-code LZW as GIF uses it; returns one colour index per pixel. */
	private byte[] decodeLzw(int count) {
		int minSize = read();
		byte[] data = readBlocks();
		byte[] out = new byte[count];
		int clear = 1 << minSize;
		int end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}

		int size = minSize + 1;
		int next = clear + 2;
		int old = -1;
		int first = 0;
		int bits = 0;
		int acc = 0;
		int dp = 0;
		int n = 0;
		while (n < count) {
			while (bits < size) {
				if (dp >= data.length) {
					return out;
				}
				acc |= (data[dp++] & 0xFF) << bits;
				bits += 8;
			}
			int code = acc & ((1 << size) - 1);
			acc >>>= size;
			bits -= size;

			if (code == clear) {
				size = minSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				out[n++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int current = code;
			int sp = 0;
			if (code >= next) { // code not yet in the table: previous string + its first byte
				stack[sp++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[sp++] = (byte) first;
			while (sp > 0 && n < count) {
				out[n++] = stack[--sp];
			}

			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				if (next == (1 << size) && size < 12) {
					size++;
				}
			}
			old = current;
		}
		return out;
	}

	/** Image row for the row-th decoded line of an interlaced image (passes of 8, 8, 4, 2). */
	private static int interlacedRow(int row, int height) {
		int pass1 = (height + 7) / 8;
		int pass2 = (height + 3) / 8;
		int pass3 = (height + 1) / 4;
		if (row < pass1) {
			return row * 8;
		}
		row -= pass1;
		if (row < pass2) {
			return row * 8 + 4;
		}
		row -= pass2;
		if (row < pass3) {
			return row * 4 + 2;
		}
		return (row - pass3) * 2 + 1;
	}

	private static void fill(int[] canvas, int width, int height, int x, int y, int w, int h) {
		for (int row = y; row < y + h && row < height; row++) {
			Arrays.fill(canvas, row * width + x, row * width + Math.min(x + w, width), 0);
		}
	}
}
