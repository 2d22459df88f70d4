/*
 * Provides the metadata side of file export and import. fetchExImVOs runs a join query, maps each
 * row to a header/body pair, then loads each header's extension packages with further queries per
 * header. importExImVos writes one pair back, adding the header and its extensions only once per
 * header guid.
 */
package fendetor.bs.fs.imex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nc.jdbc.framework.processor.ResultSetProcessor;

import org.apache.commons.lang3.StringUtils;

import fendetor.bs.fs.meta.ExtPropDao;
import fendetor.bs.fs.meta.FileMetaDao;
import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.domain.ext.FileStoreExtInfo;
import fendetor.pub.fs.imex.service.FileImExVO;
import fendetor.pub.fs.imex.service.IFileMetaImExService;
import fendetor.pub.fs.imex.service.ImExStoreExt;

/**
 * 导入导出的元数据:查出表头、表体及扩展属性,导入时插入
 */
public class FileMetaImExServiceImpl implements IFileMetaImExService {

	/**
	 * sql 为 ImportExportUtils 分页查询所拼的语句(列别名 hguid、hfilesize、bguid、bfilesize),原样执行
	 */
	@SuppressWarnings("unchecked")
	@Override
	public FileImExVO[] fetchExImVOs(String sql) {
		// Values are read by column label, so the query must expose every label used below; text()
		// trims padding and keeps a NULL as null.
		List<FileImExVO> vos = (List<FileImExVO>) FileMetaDao.query(sql, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object handleResultSet(ResultSet rs) throws SQLException {
				List<FileImExVO> list = new ArrayList<FileImExVO>();
				while (rs.next()) {
					FileHeader header = new FileHeader();
					header.setGuid(text(rs, "hguid"));
					header.setName(text(rs, "name"));
					header.setModule(text(rs, "module"));
					header.setPath(text(rs, "path"));
					header.setCreator(text(rs, "creator"));
					header.setCreatetime(text(rs, "createtime"));
					header.setLastModifier(text(rs, "lastModifier"));
					header.setLastModifytime(text(rs, "lastModifytime"));
					// getInt and getLong give 0 for a SQL NULL, unlike the text columns, which
					// stay null.
					header.setFileVersion(rs.getInt("fileVersion"));
					header.setFileSize(rs.getLong("hfilesize"));
					header.setExt_tableName(text(rs, "ext_tableName"));
					header.setExt_Type(text(rs, "ext_Type"));
					header.setExt_props(text(rs, "ext_props"));
					FileBody body = new FileBody();
					body.setGuid(text(rs, "bguid"));
					body.setHeadId(text(rs, "headid"));
					body.setFiletype(text(rs, "filetype"));
					// Read as an object so that a NULL body size stays null; the cast needs the
					// driver to return a Long for this column.
					body.setFileSize((Long) rs.getObject("bfilesize"));
					body.setStorePath(text(rs, "storepath"));
					body.setVersion(rs.getInt("version"));
					body.setCompressFlag(rs.getInt("compressflag"));
					body.setCryptoFlag(rs.getInt("cryptoflag"));
					body.setSecretKey(rs.getBytes("secretkey"));
					FileImExVO vo = new FileImExVO();
					vo.setFileHeader(header);
					vo.setFileBody(body);
					list.add(vo);
				}
				return list;
			}
		});
		for (FileImExVO vo : vos) {
			FileHeader header = vo.getFileHeader();
			List<ImExStoreExt> exts = new ArrayList<ImExStoreExt>();
			// Runs one query per recorded extension table for each file; each ext info carries the
			// header guid as key, the table name and the class name from the package.
			for (FileStorageExtPackage pkg : ExtPropDao.query(header)) {
				FileStoreExtInfo info = new FileStoreExtInfo();
				info.setExtVoPK(header.getGuid());
				info.setExtVoTableName(pkg.getTableName());
				info.setExtVoType(pkg.getExtClassNmae());
				exts.add(new ImExStoreExt(header.getGuid(), info, pkg));
			}
			vo.setExts(exts.toArray(new ImExStoreExt[0]));
		}
		return vos.toArray(new FileImExVO[0]);
	}

	/**
	 * 多版本文件每个版本为一个导入文件,表头及扩展属性只在表头尚不存在时插入
	 */
	@Override
	public void importExImVos(FileImExVO imExVO) {
		FileHeader header = imExVO.getFileHeader();
		// The check by guid means that importing several versions of one file inserts the header
		// once, while the body below is inserted every time.
		if (FileMetaDao.select(FileHeader.class, "guid=?", header.getGuid()).isEmpty()) {
			List<FileStorageExtPackage> packages = new ArrayList<FileStorageExtPackage>();
			for (ImExStoreExt ext : imExVO.getExts()) {
				// The casts expect FileStorageExtPackage objects, which is what fetchExImVOs puts
				// into ImExStoreExt.
				packages.add((FileStorageExtPackage) ext.getExt());
			}
			// save runs before insert because it writes ext_tableName and ext_Type into the header
			// object, and insert then stores those fields.
			ExtPropDao.save(header, packages.toArray(new FileStorageExtPackage[0]));
			FileMetaDao.insert(header);
		}
		FileMetaDao.insert(imExVO.getFileBody());
	}

	private static String text(ResultSet rs, String column) throws SQLException {
		return StringUtils.trim(rs.getString(column));
	}
}
