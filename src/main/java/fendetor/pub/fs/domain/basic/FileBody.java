/*
 * Holds one stored body of a file: the header it belongs to (headId), the document type, where its
 * content is stored, whether it is encrypted or compressed, its per-file key, its size and a
 * version number. The annotations map it to table bap_fs_body, with guid as primary key.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

import fendetor.pub.fs.annotation.DBPrimaryKey;
import fendetor.pub.fs.annotation.DBTableName;

@DBTableName("bap_fs_body")
public class FileBody implements Serializable {
    private static final long serialVersionUID = 1L;
    @DBPrimaryKey
    private String guid;
    //表头id
    private String headId;
    //文档类型
    private String filetype;
    //文件存储路径
    private String storePath;
    //文件加密标识
    private int cryptoFlag;
    //文件压缩标识
    private int compressFlag;
    //按文件存取，未加密的为null
    private byte[] secretKey;
    /**
     * Boxed, so the size can be null when unknown; the int fields below default to 0 instead.
     */
    private Long fileSize;
    //版本序号
    private int version;

    public FileBody() {

    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getFiletype() {
        return filetype;
    }

    /**
     * The value lands in filetype and is read back through getFiletype.
     */
    public void setFiletype(String fileType) {
        this.filetype = fileType;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public int getCryptoFlag() {
        return cryptoFlag;
    }

    public void setCryptoFlag(int cryptoFlag) {
        this.cryptoFlag = cryptoFlag;
    }

    public int getCompressFlag() {
        return compressFlag;
    }

    public void setCompressFlag(int compressFlag) {
        this.compressFlag = compressFlag;
    }

    public byte[] getSecretKey() {
        return secretKey;
    }

    /**
     * The array reference is stored as given, and getSecretKey returns that same array, so later
     * changes by a caller show through.
     */
    public void setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long size) {
        this.fileSize = size;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
