package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

import nc.vo.pub.lang.UFDateTime;

import fendetor.pub.fs.annotation.DBPrimaryKey;
import fendetor.pub.fs.annotation.DBTableName;

/**
 * Each instance maps to one row of bap_fs_module, keyed by code, which is also the key
 * ModuleStorageCache uses for lookup.
 */
@DBTableName("bap_fs_module")
public class ModuleVO implements Serializable {

    private static final long serialVersionUID = 4438100761358907617L;
    @DBPrimaryKey
    private String code;
    private String note;
    //文件加密标识
    private int cryptoFlag = 0;
    //文件压缩标识
    private int compressFlag = 0;

    //预签名标识
    private int presetFlag = 0;

    /**
     * Defaults to 0 unless set; the value is stored as given with no range check.
     */
    private int aclFlag = 0;


    /**
     * The key pair is held as plain strings and copied as-is by the getters and setters.
     */
    private String privateKey;
    private String publicKey;


    private UFDateTime createtime;

    private UFDateTime lastModifytime;


    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return the cryptoFlag
     */
    public int getCryptoFlag() {
        return cryptoFlag;
    }

    /**
     * @return the compressFlag
     */
    public int getCompressFlag() {
        return compressFlag;
    }

    /**
     * @param cryptoFlag
     */
    public void setCryptoFlag(int cryptoFlag) {
        this.cryptoFlag = cryptoFlag;
    }

    /**
     * @param compressFlag
     */
    public void setCompressFlag(int compressFlag) {
        this.compressFlag = compressFlag;
    }

    /**
     * 获取presetFlag
     *
     * @return presetFlag presetFlag
     */
    public int getPresetFlag() {
        return presetFlag;
    }

    /**
     * 设置presetFlag
     *
     * @param presetFlag presetFlag
     */
    public void setPresetFlag(int presetFlag) {
        this.presetFlag = presetFlag;
    }

    /**
     * 获取aclFlag
     *
     * @return aclFlag aclFlag
     */
    public int getAclFlag() {
        return aclFlag;
    }

    /**
     * 设置aclFlag
     *
     * @param aclFlag aclFlag
     */
    public void setAclFlag(int aclFlag) {
        this.aclFlag = aclFlag;
    }

    /**
     * 获取privateKey
     *
     * @return privateKey privateKey
     */
    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * 设置privateKey
     *
     * @param privateKey privateKey
     */
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * 获取publicKey
     *
     * @return publicKey publicKey
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * 设置publicKey
     *
     * @param publicKey publicKey
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public UFDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(UFDateTime createtime) {
        this.createtime = createtime;
    }

    public UFDateTime getLastModifytime() {
        return lastModifytime;
    }

    public void setLastModifytime(UFDateTime lastModifytime) {
        this.lastModifytime = lastModifytime;
    }

    /**
     * Static accessor for the serialization id; it is not an instance property.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
