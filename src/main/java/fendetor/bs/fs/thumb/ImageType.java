/*
 * Supported image formats; each constant overrides toString to return its own upper-case name.
 */
package fendetor.bs.fs.thumb;

public enum ImageType
{
  JPG
  {
    @Override
    public String toString()
    {
      return "JPG";
    }
  },
  GIF
  {
    @Override
    public String toString()
    {
      return "GIF";
    }
  },
  PNG
  { 
    @Override
    public String toString()
    {
      return "PNG";
    }
  },
  BMP
  {
    @Override
    public String toString()
    {
      return "BMP";
    }
  }
}
