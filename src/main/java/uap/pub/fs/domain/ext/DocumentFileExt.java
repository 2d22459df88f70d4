/*
 * Extension record attached to files under the extension name docfile. Each annotated field is one
 * extra attribute: category, description, keyword, bill item and type, subject, sysid and def1 to
 * def5. The class declares setters only; the annotations tie each field to its stored attribute.
 */
package uap.pub.fs.domain.ext;

import fendetor.pub.fs.domain.ext.FileStorageExtName;
import fendetor.pub.fs.domain.ext.FileStorageExtProp;
import fendetor.pub.fs.domain.ext.IFileStorageExt;

/**
 * 文档中心文件扩展信息VO
 */
@FileStorageExtName("docfile")
@SuppressWarnings({ "serial" })
public class DocumentFileExt implements IFileStorageExt {

	// A fixed serialVersionUID keeps serialized instances readable across recompiles, so adding a
	// field does not break readers of older copies.
	private static final long serialVersionUID = 2964315719740982061L;

	// Each value names the attribute this field maps to; the storage meta prefixes it with "fld_"
	// to form the column of table tb_docfile.
	@FileStorageExtProp("pk_category")
	private String pk_category;
	@FileStorageExtProp("description")
	private String description;
	@FileStorageExtProp("keyword")
	private String keyword;
	@FileStorageExtProp("pk_billitem")
	private String pk_billitem;
	@FileStorageExtProp("pk_billtype")
	private String pk_billtype;
	@FileStorageExtProp("subject")
	private String subject;
	@FileStorageExtProp("sysid")
	private String sysid;
	@FileStorageExtProp("def1")
	private String def1;
	@FileStorageExtProp("def2")
	private String def2;
	@FileStorageExtProp("def3")
	private String def3;
	@FileStorageExtProp("def4")
	private String def4;
	@FileStorageExtProp("def5")
	private String def5;

	public void setPk_category(String pk_category) {
		this.pk_category = pk_category;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setPk_billitem(String pk_billitem) {
		this.pk_billitem = pk_billitem;
	}

	public void setPk_billtype(String pk_billtype) {
		this.pk_billtype = pk_billtype;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public void setDef1(String def1) {
		this.def1 = def1;
	}

	public void setDef2(String def2) {
		this.def2 = def2;
	}

	public void setDef3(String def3) {
		this.def3 = def3;
	}

	public void setDef4(String def4) {
		this.def4 = def4;
	}

	public void setDef5(String def5) {
		this.def5 = def5;
	}

}
