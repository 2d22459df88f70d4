/*
 * Holds one stored file's identity (guid, module, path), display name, audit fields, current
 * version number and size, and extension-property descriptors. The storage service keeps
 * fileVersion and fileSize in step with the body rows, and the two derived getters split the name
 * at its last dot.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

import fendetor.pub.fs.annotation.DBPrimaryKey;
import fendetor.pub.fs.annotation.DBTableName;

/**
 * Each instance maps to one row of bap_fs_header, keyed by guid; the bodies of its versions are
 * rows of bap_fs_body whose headId is this guid.
 */
@DBTableName("bap_fs_header")
public class FileHeader implements Serializable {
    private static final long serialVersionUID = 1L;
    @DBPrimaryKey
    private String guid;
    //文件名
    private String name;
    //模块(桶)
    private String module;
    //文件路径
    private String path;
    /**
     * Creator, creation time, last modifier and last modification time are plain strings; the
     * storage service fills the times from UFDateTime.toString().
     */
    private String creator;
    private String createtime;
    private String lastModifier;
    private String lastModifytime;
    //最新版本号
    private int fileVersion;
    /**
     * Size in bytes of the current version's original content, 0 when its body had no size.
     */
    private long fileSize;
    //扩展属性表名,多个以@@@分隔
    private String ext_tableName;
    //扩展属性类名
    private String ext_Type;
    private String ext_props;

    public FileHeader() {

    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setLastModifier(String lastModifier) {
        this.lastModifier = lastModifier;
    }

    public void setLastModifytime(String lastModifytime) {
        this.lastModifytime = lastModifytime;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getExt_tableName() {
        return ext_tableName;
    }

    public void setExt_tableName(String ext_tableName) {
        this.ext_tableName = ext_tableName;
    }

    public String getExt_Type() {
        return ext_Type;
    }

    public void setExt_Type(String ext_Type) {
        this.ext_Type = ext_Type;
    }

    public void setExt_props(String ext_props) {
        this.ext_props = ext_props;
    }

    /**
     * 文件扩展名(不含点),无扩展名时为空串
     */
    public String getFileType() {
        // A null name gives -1, which both getters treat as having no extension.
        int idx = name == null ? -1 : name.lastIndexOf('.');
        // "report.tar.gz" gives "gz"; ".bashrc" gives "bashrc" because its dot is at index 0.
        return idx < 0 ? "" : name.substring(idx + 1);
    }

    /**
     * 不含扩展名的文件名
     */
    public String getFileName() {
        int idx = name == null ? -1 : name.lastIndexOf('.');
        // "report.tar.gz" gives "report.tar", ".bashrc" gives "", and a null name stays null.
        return idx < 0 ? name : name.substring(0, idx);
    }

}
