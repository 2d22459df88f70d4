/*
 * Holds the string extension properties attached to a stored file. Its fields are read and written
 * by reflection using their declared names: FileStorageMappingVO looks them up with
 * getDeclaredField, and transform2Ext also loads this class when a package carries the
 * uap.pub.bap.fs.domain.ext.BaFileStoreExt name. Renaming a field therefore breaks those lookups
 * for data already saved under the old name.
 */
package fendetor.pub.fs.domain.ext;

/**
 * 文件扩展信息VO
 */
@FileStorageExtName("uw_lfwfile")
@SuppressWarnings({ "serial" })
public class BaFileStoreExt implements IFileStorageExt {

	private static final long serialVersionUID = -722859171564900343L;

	// Each annotation value here matches its field name exactly, so the property name and the Java
	// field name agree.
	@FileStorageExtProp("pk_billtype")
	private String pk_billtype;
	@FileStorageExtProp("pk_billitem")
	private String pk_billitem;
	@FileStorageExtProp("pk_group")
	private String pk_group;

	@FileStorageExtProp("category")
	private String category;

	@FileStorageExtProp("createstatus")
	private String createstatus;

	// The five ext slots are plain strings with no meaning given to them anywhere in this code.
	@FileStorageExtProp("ext1")
	private String ext1;
	@FileStorageExtProp("ext2")
	private String ext2;
	@FileStorageExtProp("ext3")
	private String ext3;
	@FileStorageExtProp("ext4")
	private String ext4;
	@FileStorageExtProp("ext5")
	private String ext5;

	public void setPk_billtype(String pk_billtype) {
		this.pk_billtype = pk_billtype;
	}

	public String getPk_billtype() {
		return pk_billtype;
	}

	public void setPk_billitem(String pk_billitem) {
		this.pk_billitem = pk_billitem;
	}

	public String getPk_billitem() {
		return pk_billitem;
	}

	public void setPk_group(String pk_group) {
		this.pk_group = pk_group;
	}

	public String getPk_group() {
		return pk_group;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	public String getExt5() {
		return ext5;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setCreatestatus(String createstatus) {
		this.createstatus = createstatus;
	}

	public String getCreatestatus() {
		return createstatus;
	}

}
