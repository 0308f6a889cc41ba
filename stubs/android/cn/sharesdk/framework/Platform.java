// Stand-in for ShareSDK's Platform (own code, written from its callers): the share target handed
// to ShareContentCustomizeCallback; here always Android's own share chooser.
package cn.sharesdk.framework;

public class Platform {

	/** the content to share: text and a local image file */
	public static class ShareParams {
		private String text;
		private String imagePath;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
