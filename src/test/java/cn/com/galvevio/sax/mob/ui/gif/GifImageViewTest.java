package cn.com.galvevio.sax.mob.ui.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifImageViewTest {

	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	// A 4x4 GIF: a red frame for 100 ms, then a blue frame for 200 ms, written by the JDK's GIF writer.
	public static byte[] twoFrameGif() throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			int[][] frames = {{RED, 10}, {BLUE, 20}}; // colour, delay in 1/100 s
			for (int[] frame : frames) {
				BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
				for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, frame[0]);
				IIOMetadata meta = writer.getDefaultImageMetadata(
						ImageTypeSpecifier.createFromRenderedImage(image), null);
				String format = meta.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
				((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0))
						.setAttribute("delayTime", String.valueOf(frame[1]));
				meta.setFromTree(format, root);
				writer.writeToSequence(new IIOImage(image, null, meta), null);
			}
			writer.endWriteSequence();
		}
		return bytes.toByteArray();
	}

	private static int shownColour(GifImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2);
	}

	@Test
	public void decodesAndPlaysGif_rejectsOtherBytes() throws Exception {
		byte[] gif = twoFrameGif();
		GifImageView view = new GifImageView(RuntimeEnvironment.getApplication());
		view.setBytes(gif);

		GifDecoder decoder = view.getGifDecoder();
		assertEquals(2, decoder.getFrameCount());
		assertEquals(100, decoder.getDelay(0));
		assertEquals(200, decoder.getDelay(1));
		assertEquals(RED, decoder.getFrame(0).getPixel(3, 3));
		assertEquals(BLUE, decoder.getFrame(1).getPixel(0, 0));

		view.startAnimation();
		assertEquals(RED, shownColour(view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(BLUE, shownColour(view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(RED, shownColour(view));
		view.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(RED, shownColour(view));

		view.setBytes("GIF89a but not an image".getBytes("US-ASCII"));
		assertNull(view.getGifDecoder());
		view.setBytes(Arrays.copyOf(gif, gif.length - 10));
		assertNull(view.getGifDecoder());
	}
}
