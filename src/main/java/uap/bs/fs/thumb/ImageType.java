package uap.bs.fs.thumb;

/**
 * Supported thumbnail source formats; each toString gives the upper-case extension that
 * isSupportedType compares case-insensitively.
 */
public enum ImageType {
	JPG{
		@Override
		public String toString() {
			return "JPG";
		}
	},
	GIF{
		@Override
		public String toString() {
			return "GIF";
		}
	},
	PNG{
		@Override
		public String toString() {
			return "PNG";
		}
		
	},
	BMP{
		@Override
		public String toString() {
			return "BMP";
		}
	}
}
