/*
 * Holds an ad response: an id and a list of content entries, each made of parallel string lists
 * for monitor, src, link, type and pv.
 */
package cn.com.galvevio.sax.mob.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 引擎返回的广告数据，由 AdConfiguration.loadFromJson 填充
 */
public class ResponseJson {

	private String id;
	/**
	 * Created empty, so getContent never returns null; callers add entries to the returned list
	 * directly.
	 */
	private List<JsonContent> content = new ArrayList<JsonContent>();

	public void setId(String id) {
		this.id = id;
	}

	public List<JsonContent> getContent() {
		return content;
	}

	/**
	 * Returns a new JsonContent that is not attached; it appears in getContent only after the
	 * caller adds it.
	 */
	public JsonContent getJsonContent() {
		return new JsonContent();
	}

	public static class JsonContent {
		private List<String> monitor;
		private List<String> src;
		private List<String> link;
		private List<String> type;
		private List<String> pv;

		public void setMonitor(List<String> monitor) {
			this.monitor = monitor;
		}

		public void setSrc(List<String> src) {
			this.src = src;
		}

		public void setLink(List<String> link) {
			this.link = link;
		}

		public void setType(List<String> type) {
			this.type = type;
		}

		public void setPv(List<String> pv) {
			this.pv = pv;
		}
	}
}
