/*
 * Static helpers for a file storage layer that move stream and file data through zip compression,
 * block-wise encryption, byte ranges and plain copies, wrapping I/O errors in
 * FileStorageException. Most stream-taking methods close the stream they are given, so callers
 * pass ownership in. Byte-range reads are spooled through a temporary file before a stream is
 * handed back. Module settings (crypto and compress flags) come from ModuleStorageCache. Extension
 * metadata is read by reflection from annotations on IFileStorageExt classes. Storage policies are
 * chosen from a strategy string and created by reflection.
 */
package uap.pub.fs.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Key;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.crypto.CryptoUtil;
import uap.ae.pub.util.ZipFileUtil;
import fendetor.pub.fs.domain.basic.IFileStorageConst;
import fendetor.pub.fs.domain.basic.ModuleStorageCache;
import fendetor.pub.fs.domain.basic.ModuleVO;
import fendetor.pub.fs.domain.ext.FileStorageExtName;
import fendetor.pub.fs.domain.ext.FileStorageExtProp;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.storage.policy.FileStorageByDate;
import fendetor.pub.fs.storage.policy.FileStorageByModule;
import fendetor.pub.fs.storage.policy.IFileStoragePolicy;
import fendetor.pub.fs.util.FsDateUtilities;
import fendetor.pub.fs.util.FsLogger;

public final class FileStorageUtil implements IFileStorageConst {

  private FileStorageUtil() {
  }

  /**
   * Writes the whole input as one DEFLATE entry named entryName and replaces any existing zipFile.
   * It returns the number of uncompressed bytes read, or 0 when in is null. Both streams are
   * closed in finally, and closing out also finishes the zip archive.
   */
  public static long zipFile(String entryName, InputStream in, File zipFile) {
    OutputStream out = null;
    try {
      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile, false));
      zos.setMethod(ZipOutputStream.DEFLATED);
      zos.setLevel(Deflater.BEST_COMPRESSION);
      zos.putNextEntry(new ZipEntry(entryName));
      out = new BufferedOutputStream(zos);
      if (in == null) {
        zipFile.createNewFile();
        return 0;
      }
      long count = 0;
      int len = -1;
      byte[] buf = new byte[2048];
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
        count += len;
      }
      out.flush();
      return count;
    } catch (IOException e) {
      FsLogger.error("zip file error.", e);
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0024") , e);
    } finally {
      closeOutputStream(out);
      closeInputStream(in);
    }
  }

  /**
   * Compresses an in-memory array into a one-entry zip. A null entryName falls back to the current
   * time in milliseconds as the entry name.
   */
  public static byte[] zipBytes(String entryName, byte[] bytes) {
    ByteArrayOutputStream byteOutputStream = null;
    BufferedOutputStream out = null;
    ZipOutputStream zos = null;
    try {
      byteOutputStream = new ByteArrayOutputStream(bytes.length);
      zos = new ZipOutputStream(byteOutputStream);
      zos.setMethod(ZipOutputStream.DEFLATED);
      zos.setLevel(Deflater.BEST_COMPRESSION);
      if (entryName != null) {
        zos.putNextEntry(new ZipEntry(entryName));
      } else {
        zos.putNextEntry(new ZipEntry(FileStorageUtil.getCurrTime()));
      }

      out = new BufferedOutputStream(zos);
      int len = 2048;
      int off = 0;
      int length = bytes.length;
      // Writes full 2048-byte chunks while more than a chunk remains, then the tail. For 5000
      // bytes that is 2048 at 0, 2048 at 2048, then 904 at 4096. For exactly 4096 bytes the loop
      // stops at off 2048 and the tail write sends the last 2048.
      while (off + len < length) {
        out.write(bytes, off, len);
        off += len;
      }
      if (off <= length) {
        len = length - off;
        out.write(bytes, off, len);
      }
      out.flush();
    } catch (IOException e) {
      FsLogger.error("zip outputstream error.", e);
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0024") , e);
    } finally {
      // Closing the buffered stream closes the ZipOutputStream and writes the zip's central
      // directory, so the array read afterwards holds a complete archive.
      closeOutputStream(out);
    }
    return byteOutputStream.toByteArray();
  }

  /**
   * Copies the stream to file as-is, creating missing parent directories and truncating any
   * existing file. A null input leaves an empty file. The input stream is closed in finally.
   */
  public static void writeFileWithoutZip(InputStream in, File file) {
    BufferedOutputStream out = null;
    try {
      File parentFile = file.getParentFile();
      if ((parentFile != null) && !parentFile.exists()) {
        parentFile.mkdirs();
      }
      out = new BufferedOutputStream(new FileOutputStream(file, false));
      if (in == null) {
        file.createNewFile();
        return;
      }
      int len = -1;
      byte[] buf = new byte[2048];
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
      out.flush();
    } catch (IOException e) {
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0025") , e);
    } finally {
      closeOutputStream(out);
      closeInputStream(in);
    }
  }

  /**
   * Opens one named entry of the zip at zipPath through ZipFileUtil. Any IOException comes back as
   * FileStorageException.
   */
  public static InputStream unZipFile(String entryName, String zipPath) {
    InputStream inputStream = null;
    try {
      inputStream = ZipFileUtil.getInputStream(new File(zipPath), entryName);
    } catch (IOException e) {
      String msg = "Unzip File error:";
      FsLogger.debug(msg, e);
      throw new FileStorageException(msg, e);
    }
    return inputStream;
  }

  public static InputStream unZipFile(File zipFile) {
    ZipInputStream zs = null;
    try {
      zs = new ZipInputStream(new FileInputStream(zipFile));
      // position the stream on the first available entry; with no entry it stays at its end. The
      // stream is returned open, and the caller must close it.
      zs.getNextEntry();
    } catch (IOException e) {
      String msg = "Unzip File error:";
      FsLogger.debug(msg, e);
      throw new FileStorageException(msg, e);
    }
    return zs;
  }

  /**
   * Inflates every entry of the zip held in bytes and joins their data in entry order into one
   * array. An archive with no entries yields an empty array.
   */
  public static byte[] unzipBytes(byte[] bytes) {
    OutputStream out = null;
    byte[] data = null;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      out = new BufferedOutputStream(bos);
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      ZipInputStream zs = new ZipInputStream(bis);
      BufferedInputStream bfis = new BufferedInputStream(zs);
      while (zs.getNextEntry() != null) {
        byte[] buf = new byte[2048];
        int len = -1;
        while ((len = bfis.read(buf)) != -1) {
          byte[] source = ArrayUtils.subarray(buf, 0, len);
          out.write(source);
        }
      }
      out.flush();
      data = bos.toByteArray();
    } catch (IOException e) {
      FsLogger.error("unzip byte array error." + e.getMessage(), e);
      throw new FileStorageException("unzip byte array error.", e);
    } finally {
      closeOutputStream(out);
    }
    return data;
  }

  /**
   * Only strictly positive version numbers count as special; 0 and negatives do not.
   */
  public static boolean isSpecialVersion(int version) {
    return version > 0;
  }

  /**
   * Path-based copy. An empty target name is rejected before anything is created. Missing parent
   * directories of the target are created first.
   */
  public static void copyFile(String sourceFileName, String targetFileName, String entryName,
      boolean needCompress) {
    if (StringUtils.isEmpty(targetFileName)) {
      throw new FileStorageException("The name of file cannot be null!");
    }
    File targetFile = new File(targetFileName);
    File parentFile = targetFile.getParentFile();
    if ((parentFile != null) && !parentFile.exists()) {
      parentFile.mkdirs();
    }
    // With no source name the target is only created when absent. An existing target file is left
    // as it is.
    if (StringUtils.isEmpty(sourceFileName)) {
      try {
        targetFile.createNewFile();
      } catch (IOException e) {
        FsLogger.error("copy file error.", e);
        throw new FileStorageException("Copy file error:", e);
      }
      return;
    }
    File sourceFile = new File(sourceFileName);
    if (!sourceFile.exists()) {
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0006", null, new String[] { sourceFileName }));
    }
    copyFile(sourceFile, targetFile, entryName, needCompress);
  }

  /**
   * With needCompress set, the source is read as a zip: its first entry is unpacked and written to
   * the target as a new single-entry zip under entryName. Otherwise the bytes are copied
   * unchanged, overwriting the target.
   */
  public static void copyFile(File sourceFile, File targetFile, String entryName,
      boolean needCompress) {
    if (!sourceFile.exists()) {
      throw new FileStorageException("The file must be exist!");
    }
    if (needCompress) {
      zipFile(entryName, unZipFile(sourceFile), targetFile);
    } else {
      InputStream input = null;
      BufferedInputStream inBuff = null;

      OutputStream output = null;
      BufferedOutputStream outBuff = null;
      try {
        input = new FileInputStream(sourceFile);
        inBuff = new BufferedInputStream(input);

        output = new FileOutputStream(targetFile);
        outBuff = new BufferedOutputStream(output);

        byte[] b = new byte[2048];
        int len;
        while ((len = inBuff.read(b)) != -1) {
          outBuff.write(b, 0, len);
        }
        outBuff.flush();
      } catch (FileNotFoundException e) {
        FsLogger.error("Copy file error, the file does not exist.", e);
        throw new FileStorageException("Copy file error!", e);
      } catch (IOException e1) {
        FsLogger.error("Copy file error.", e1);
        throw new FileStorageException("Copy file error!", e1);
      } finally {
        // The buffered wrappers are closed before the raw streams they wrap, so buffered output is
        // flushed to the file before the raw streams are closed.
        closeInputStream(inBuff);
        closeOutputStream(outBuff);
        closeOutputStream(output);
        closeInputStream(input);
      }
    }
  }

  /**
   * The caller owns the returned buffered stream and must close it. Being buffered, it supports
   * mark and reset as isEmptyInputStream needs.
   */
  public static InputStream readFileWithoutZip(String filePath) throws FileNotFoundException,
      IOException {
    return new BufferedInputStream(new FileInputStream(new File(filePath)));
  }

  /**
   * Returns the bytes from beginPos to endPos of the stream as a new stream backed by a temporary
   * copy. The given stream is consumed and closed.
   */
  public static InputStream skipInputStream(long beginPos, long endPos, InputStream inputStream) {
    // Equal positions of 0 or below ask for the whole stream, which comes back unchanged.
    if (beginPos == endPos && endPos <= 0) {
      return inputStream;
    }
    // A begin past a positive end is rejected. When endPos is 0 or below, any beginPos is accepted
    // and reading runs to the end. For example, begin 5 and end 0 returns everything after the
    // first 5 bytes.
    if (beginPos > endPos && endPos > 0) {
      throw new FileStorageException("Read File error! EndPos must be bigger than beginPos!");
    }
    // The end position is inclusive. For example begin 10 and end 19 gives a length of 10 bytes.
    // An endPos of 0 or below reads on to the end of the stream.
    long length = endPos > 0 ? endPos - beginPos + 1 : Long.MAX_VALUE;
    try {
      if (beginPos > 0) {
        inputStream.skip(beginPos);
      }
    } catch (IOException e) {
      FsLogger.error("read file error.", e);
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0026") , e);
    }
    // For begin 5 and end 5 the length is 1, so exactly the byte at position 5 is returned.
    return skipInputStream(length, inputStream);
  }

  /**
   * Copies up to length bytes of the stream into a temporary file and returns a buffered stream
   * opened on that file. The source stream is closed whatever happens.
   */
  private static InputStream skipInputStream(long length, InputStream inputStream) {
    BufferedOutputStream tmpOut = null;
    InputStream skipInputStream = null;
    File tmpFile = null;
    try {
      int len = -1;
      byte[] buf = new byte[2048];
      tmpFile = File.createTempFile("tmp", null);
      tmpOut = new BufferedOutputStream(new FileOutputStream(tmpFile));
      // For length 5000 this gives 2 full buffers and a remainder of 904. For Long.MAX_VALUE the
      // count is huge, but the end of the stream ends the loop.
      long times = (length / buf.length);
      long remainder = (length % buf.length);
      // Reads the data in whole 2048-byte buffers and then the remainder. readNBytes reads on until
      // the count or the end of the stream, and the end stops the loop early.
      for (long i = 0; i < times; i++) {
        len = inputStream.readNBytes(buf, 0, buf.length);
        if (len == 0) {
          break;
        }
        tmpOut.write(buf, 0, len);
        tmpOut.flush();
      }
      if (remainder > 0) {
        len = inputStream.readNBytes(buf, 0, (int) remainder);
        if (len > 0) {
          tmpOut.write(buf, 0, len);
          tmpOut.flush();
        }
      }
      skipInputStream = new BufferedInputStream(new FileInputStream(tmpFile));
    } catch (IOException e) {
      FsLogger.error("read file error.", e);
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0026") , e);
    } finally {
      closeInputStream(inputStream);
      closeOutputStream(tmpOut);
      // The temporary file is deleted once the returned stream has already been opened on it, and
      // the temp output is closed before the delete.
      if ((tmpFile != null) && tmpFile.exists()) {
        tmpFile.delete();
      }
    }
    return skipInputStream;
  }

  /**
   * Deletes a file, or a directory tree depth first. The result is true only if every child and
   * the directory itself were removed. Because &= does not short-circuit, the remaining children
   * are still tried after one fails. Null or absent input returns false.
   */
  public static boolean deleteFile(File file) {
    if (file == null) {
      return false;
    }
    if (!file.exists()) {
      return false;
    }
    if (file.isFile()) {
      return file.delete();
    }
    boolean success = true;
    File[] childs = file.listFiles();
    // listFiles returns null when the directory cannot be listed. Treating that as no children
    // still lets the directory delete itself be tried.
    int count = childs == null ? 0 : childs.length;
    for (int i = 0; i < count; i++) {
      success &= deleteFile(childs[i]);
    }
    success &= file.delete();
    return success;
  }

  /**
   * Returns the text after the last dot in upper case. For example "a.tar.gz" gives "GZ" and
   * ".bashrc" gives "BASHRC". A name with no dot, or an empty name, gives null.
   */
  public static String getFileType(String fileName) {
    if (StringUtils.isEmpty(fileName)) {
      return null;
    }
    int index = fileName.lastIndexOf(".");
    if (index == -1) {
      return null;
    }
    return fileName.substring(index + 1, fileName.length()).toUpperCase();
  }

  /**
   * Builds the temp-file prefix as prefix, underscore, current milliseconds, underscore, so "img"
   * becomes "img_<millis>_". File.createTempFile adds its own random part, and uses ".tmp" when
   * suffix is null.
   */
  public static File createTmpFile(String prefix, String suffix) throws IOException {
    StringBuilder sb = new StringBuilder();
    sb.append(prefix).append("_").append(FileStorageUtil.getCurrTime()).append("_");
    return File.createTempFile(sb.toString(), suffix);
  }

  /**
   * Close helpers accept null and log any IOException instead of rethrowing, so they can be called
   * in finally blocks without hiding the original exception.
   */
  public static void closeInputStream(InputStream in) {
    try {
      if (in != null) {
        in.close();
      }
    } catch (IOException e) {
      FsLogger.error(e.getMessage(), e);
    }
  }

  public static void closeOutputStream(OutputStream out) {
    try {
      if (out != null) {
        out.close();
      }
    } catch (IOException e) {
      FsLogger.error(e.getMessage(), e);
    }
  }

  /**
   * Peeks one byte and rewinds, so the stream must support mark and reset. A plain InputStream
   * throws IOException from reset. A null stream counts as empty.
   */
  public static boolean isEmptyInputStream(InputStream in) throws IOException {
    if (in == null) {
      return true;
    }
    in.mark(1);
    int count = in.read();
    in.reset();
    return (count == -1) ? true : false;
  }

  /**
   * The lock only serialises calls. Two calls within the same millisecond still return the same
   * string, so names built from it can repeat.
   */
  public synchronized static String getCurrTime() {
    return String.valueOf(System.currentTimeMillis());
  }

  /**
   * Returns the last path segment of fileName after checking it. It cuts at the platform separator
   * first, and at "/" only when the platform separator is absent. The 300-character limit applies
   * to the full input, before cutting.
   */
  public static String validateFileName(String fileName) {
    if (StringUtils.isEmpty(fileName)) {
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0017") );
    }
    if (fileName.length() > 300) {
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0018")
      );
    }
    String name = null;
    int index = fileName.lastIndexOf(File.separator);
    if (index == -1) {
      int index2 = fileName.lastIndexOf("/");
      if (index2 == -1) {
        name = fileName;
      } else {
        name = fileName.substring(index2 + 1, fileName.length());
      }
    } else {
      name = fileName.substring(index + 1, fileName.length());
    }
    // The name must be at least two characters long. Its first and last characters must not be
    // whitespace or any of \ / : * ? " < > |, and the last must also not be a dot. Inner
    // characters may include plain spaces. For example "report 1.txt" passes, while "a", "file."
    // and " x" fail.
    if (!name
        .matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$")) {
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
          "00302001-0016", null, new String[] { name }) );
    }
    return name;
  }

  /**
   * Looks up the module's crypto flag, falling back to the "default" module's settings when the
   * code is not cached. isCompressed below resolves its flag the same way.
   */
  public static int isCrypted(String moduleId) {
    ModuleVO module = ModuleStorageCache.getInstance().getModuleByCode(moduleId);
    if (module == null) {
      module = ModuleStorageCache.getInstance().getModuleByCode("default");
    }
    return module.getCryptoFlag();
  }

  public static int isCompressed(String moduleId) {
    ModuleVO module = ModuleStorageCache.getInstance().getModuleByCode(moduleId);
    if (module == null) {
      module = ModuleStorageCache.getInstance().getModuleByCode("default");
    }
    return module.getCompressFlag();
  }

  /**
   * Returns null both for an empty string and for any text FsDateUtilities cannot parse, so
   * callers cannot tell the two cases apart.
   */
  public static UFDateTime modifyDate(String strDate) {
    if (StringUtils.isEmpty(strDate)) {
      return null;
    }
    try {
      Date date = FsDateUtilities.getInstance().parse(strDate);
      return new UFDateTime(date);
    } catch (Exception e) {
      // unparsable dates yield null
    }
    return null;
  }

  /**
   * Reads the storage table name from the FileStorageExtName annotation on the runtime class of
   * ext. An unannotated class is rejected.
   */
  public static String getExtTable(IFileStorageExt ext) {
    Class<? extends IFileStorageExt> clz = ext.getClass();
    FileStorageExtName name = clz.getAnnotation(FileStorageExtName.class);
    if (name == null) {
      throw new FileStorageException(ext.getClass().getName() + " is not supported!");
    }
    return name.value();
  }

  /**
   * Collects the FileStorageExtProp values of fields declared directly on the runtime class, in
   * the order reflection returns them. Superclass fields are not read.
   */
  public static String[] getExtAttr(IFileStorageExt ext) {
    Class<? extends IFileStorageExt> clz = ext.getClass();
    List<String> attributes = new ArrayList<String>();
    Field[] flds = clz.getDeclaredFields();
    for (Field fld : flds) {
      FileStorageExtProp attr = fld.getAnnotation(FileStorageExtProp.class);
      if (attr != null) {
        attributes.add(attr.value());
      }
    }
    return attributes.toArray(new String[0]);
  }

  /**
   * Maps each annotated field's declared type to a column type: String to VARCHAR(100), char or
   * Character to VARCHAR(10), and int, short, long or their boxes to numeric(30,0). Annotated
   * fields of any other type add nothing to the list.
   */
  public static String[] getExtAttrType(IFileStorageExt ext) {
    Class<? extends IFileStorageExt> clz = ext.getClass();
    List<String> types = new ArrayList<String>();
    Field[] flds = clz.getDeclaredFields();
    for (Field fld : flds) {
      FileStorageExtProp attr = fld.getAnnotation(FileStorageExtProp.class);
      if (attr != null) {
        String type = fld.getGenericType().toString();
        if (type.equals("class java.lang.String")) {
          types.add("VARCHAR(100)");
        } else if (type.equals("class java.lang.Character") || type.equals("char")) {
          types.add("VARCHAR(10)");
        } else if (type.equals("class java.lang.Integer") || type.equals("int")
            || type.equals("class java.lang.Short") || type.equals("short")
            || type.equals("class java.lang.Long") || type.equals("long")) {
          types.add("numeric(30,0)");
        }
      }
    }
    return types.toArray(new String[0]);
  }

  public static IFileStoragePolicy getStoragePolicy(String storeStrategy) {
    String strategyClassName = StringUtils.EMPTY;
    // Only "bydate" selects the date policy; "bymodule" and every other value select the module
    // policy.
    switch (storeStrategy) {
      case "bydate":
        strategyClassName = FileStorageByDate.class.getName();
        break;
      case "bymodule":
        strategyClassName = FileStorageByModule.class.getName();
        break;
      default:
        strategyClassName = FileStorageByModule.class.getName();
        break;
    }
    try {
      @SuppressWarnings("unchecked")
      Class<IFileStoragePolicy> forName =
          (Class<IFileStoragePolicy>) Class.forName(IFileStoragePolicy.class.getName().replace(
              IFileStoragePolicy.class.getName(), strategyClassName));
      return forName.newInstance();
    } catch (Exception e) {
      throw new FileStorageException("instantiation storage strategy error.", e);
    }
  }

  /**
   * Reads the stream to its end into a new array and closes it. A null stream gives an empty
   * array.
   */
  public static byte[] stream2Bytes(InputStream in) {
    if (in == null) {
      return new byte[0];
    }
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    byte[] buf = new byte[2048];
    int len = -1;
    try {
      while ((len = in.read(buf)) != -1) {
        byte[] source = ArrayUtils.subarray(buf, 0, len);
        byteStream.write(source);
      }
    } catch (Exception e) {
      FsLogger.error("file input stream transform to byte array error!", e);
      throw new FileStorageException(e.getMessage(), e);
    } finally {
      closeOutputStream(byteStream);
      closeInputStream(in);
    }
    return byteStream.toByteArray();
  }

  /**
   * Encrypts the data in 2048-byte blocks, each passed to CryptoUtil.encrypt separately, and
   * concatenates the ciphertexts. decrypt reads the data back in 2064-byte pieces, so changing the
   * block size here means changing decrypt's buffer too.
   */
  public static InputStream encrypt(InputStream in, Key secretKey) {
    OutputStream out = null;
    ByteArrayOutputStream bos = null;
    try {
      bos = new ByteArrayOutputStream();
      out = new BufferedOutputStream(bos);
      byte[] inBytes = stream2Bytes(in);
      int perLength = 2048;
      // Block count is the length rounded up to whole blocks. For 5000 bytes that is 3 blocks of
      // 2048, 2048 and 904, and empty input gives 0 blocks and empty output.
      int arrayNum =
          inBytes.length % perLength == 0 ? inBytes.length / perLength : inBytes.length / perLength
              + 1;
      int start = 0, end = perLength;
      for (int i = 0; i < arrayNum; i++) {
        if (i == arrayNum - 1) {
          perLength = inBytes.length - perLength * (arrayNum - 1);
        }
        end = start + perLength;
        byte[] source = ArrayUtils.subarray(inBytes, start, end);
        byte[] cryptedBytes = CryptoUtil.encrypt(source, secretKey);
        out.write(cryptedBytes);
        start = end;
      }
      out.flush();
      return new ByteArrayInputStream(bos.toByteArray());
    } catch (Exception e) {
      FsLogger.error("encrypt file error." + e.getMessage(), e);
      throw new FileStorageException("encrypt file error.", e);
    } finally {
      closeInputStream(in);
      closeOutputStream(out);
      closeOutputStream(bos);
    }
  }

  /**
   * Reverses encrypt by decrypting each piece on its own and joining the plaintexts. The input is
   * fully buffered in memory and closed at the end.
   */
  public static InputStream decrypt(InputStream in, Key secretKey) {
    OutputStream out = null;
    ByteArrayOutputStream bos = null;
    try {
      bos = new ByteArrayOutputStream();
      out = new BufferedOutputStream(bos);
      // each encrypted 2048-byte block grows by 16 bytes of padding; readNBytes fills the buffer
      // with one whole block (the last one may be shorter)
      byte[] buf = new byte[2064];
      int len = -1;
      while ((len = in.readNBytes(buf, 0, buf.length)) > 0) {
        byte[] source = ArrayUtils.subarray(buf, 0, len);
        byte[] target = CryptoUtil.decrypt(source, secretKey);
        out.write(target);
      }
      out.flush();
      return new ByteArrayInputStream(bos.toByteArray());
    } catch (Exception e) {
      FsLogger.error("decrypt file error." + e.getMessage(), e);
      throw new FileStorageException("decrypt file error.", e);
    } finally {
      closeInputStream(in);
      closeOutputStream(out);
      closeOutputStream(bos);
    }
  }

}
