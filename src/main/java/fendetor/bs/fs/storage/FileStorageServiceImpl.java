/*
 * Stores, versions, copies, reads and deletes files. Content goes through store, which buffers the
 * stream, can AES-encrypt it, then zips or writes it at the path the configured policy chooses;
 * insertFile binds the resulting FileBody to a new header as version 1, and insertVersion adds it
 * as current + 1. Reads run the other way: getHeader resolves module and path, getBody picks the
 * body row, open unzips and decrypts, and copy streams out. Most header updates end in modified,
 * which stamps the time and persists the header. A store file is removed only by deleteStoreFile,
 * after counting the body rows that still point at it.
 */
package fendetor.bs.fs.storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import fendetor.bs.fs.meta.CountProcessor;
import fendetor.bs.fs.meta.ExtPropDao;
import fendetor.bs.fs.meta.FileMetaDao;
import fendetor.bs.fs.meta.FileMetaServiceImpl;
import fendetor.fs.fileservice.vo.NCCFsFileVo;
import fendetor.pub.fs.console.FileStorageConfig;
import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileHeaderAndBody;
import fendetor.pub.fs.domain.basic.FileHeaderCollection;
import fendetor.pub.fs.domain.basic.FileHeaderExtPackageModel;
import fendetor.pub.fs.domain.basic.FileRelatedInfo;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.ext.FileMappingMeta;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.storage.policy.IFileStoragePolicy;
import fendetor.pub.fs.storage.service.IFileStorageService;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsDbUtils;

/**
 * 文件存储服务:文件内容存于 ufs.config.disk.directory 下存储策略给出的路径(按模块标志压缩、加密),
 * 元数据存于 bap_fs_header/bap_fs_body,扩展属性存于各 tb_ 表。每个新版本是一条新的表体记录,
 * 版本号0表示最新版本;复制的文件与原文件共用存储文件,最后一个引用删除时才删除存储文件
 */
public class FileStorageServiceImpl implements IFileStorageService {

	/**
	 * Used for header lookups by module and path, and for body lookups by version.
	 */
	private final FileMetaServiceImpl meta = new FileMetaServiceImpl();

	@Override
	public FileHeader writeFile(String module, String fileName, InputStream fileStream, boolean encrypt, String key,
			FileStorageExtPackage... extPackages) {
		String name = FileStorageUtil.validateFileName(fileName);
		String guid = newGuid();
		// The key argument becomes both creator and last modifier of the new header.
		FileHeader header = newHeader(module, name, guid, key);
		// Content is on disk before any row is inserted, so the body handed to insertFile already
		// carries its store path, size and flags.
		FileBody body = store(module, name, fileStream, encrypt);
		return insertFile(header, body, extPackages);
	}

	@Override
	public FileHeader update(FileHeader fileHeader, InputStream fileStream, String key,
			FileStorageExtPackage... extPackages) {
		FileHeader stored = getHeader(fileHeader.getModule(), fileHeader.getPath());
		// The stream is buffered fully; an empty stream leaves the content as is, so this call can
		// change only the name or extension properties.
		byte[] content = FileStorageUtil.stream2Bytes(fileStream);
		if (content.length > 0) {
			replaceContent(stored, new ByteArrayInputStream(content));
		}
		// An empty name keeps the stored name; a non-empty one is validated first.
		if (StringUtils.isNotEmpty(fileHeader.getName())) {
			stored.setName(FileStorageUtil.validateFileName(fileHeader.getName()));
		}
		ExtPropDao.save(stored, extPackages);
		return modified(stored, key);
	}

	@Override
	public FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody, String key,
			FileStorageExtPackage... extPackages) {
		FileHeader stored = getHeader(fileHeader.getModule(), fileHeader.getPath());
		if (fileBody != null) {
			FileBody latest = getBody(stored, 0);
			// Only the store path and size of the latest body change; the size is taken from
			// fileHeader, not fileBody.
			latest.setStorePath(fileBody.getStorePath());
			latest.setFileSize(fileHeader.getFileSize());
			FileMetaDao.updateVO(latest);
			stored.setFileSize(fileHeader.getFileSize());
		}
		ExtPropDao.save(stored, extPackages);
		return modified(stored, key);
	}

	@Override
	public FileHeader updateFile(String module, String fileName, String newFileName, InputStream fileStream) {
		FileHeader stored = getHeader(module, fileName);
		// Unlike update, the content is replaced even when the stream is empty.
		replaceContent(stored, fileStream);
		if (StringUtils.isNotEmpty(newFileName)) {
			stored.setName(FileStorageUtil.validateFileName(newFileName));
		}
		return modified(stored, null);
	}

	@Override
	public FileHeader updateExtProps(String module, String fileName, String partName,
			FileStorageExtPackage... extPackages) {
		FileHeader stored = getHeader(module, fileName);
		ExtPropDao.save(stored, extPackages);
		return modified(stored, null);
	}

	@Override
	public void readFile(String module, String fileName, int storeType, OutputStream outputStream) {
		readFile(getHeader(module, fileName), storeType, outputStream);
	}

	@Override
	public void readFile(FileHeader fileHeader, int storeType, OutputStream outputStream) {
		// getBody re-reads the header when the given one has no guid, so a header with only module
		// and path set is enough.
		copy(open(getBody(fileHeader, storeType)), outputStream);
	}

	@Override
	public void readFile(String module, String fileName, int storeType, long start, long end,
			OutputStream outputStream) {
		InputStream in = open(getBody(getHeader(module, fileName), storeType));
		// Offsets apply to the stream open returns, which is already unzipped and decrypted, so
		// they count original content bytes.
		copy(FileStorageUtil.skipInputStream(start, end, in), outputStream);
	}

	@Override
	public void deleteFile(String module, String fileName, int storeType) {
		FileHeader header = getHeader(module, fileName);
		List<FileBody> bodies = FileMetaDao.select(FileBody.class, "headId=?", header.getGuid());
		// A storeType that isSpecialVersion rejects removes every version; an accepted one removes
		// only the body with that version number.
		boolean deleteAll = !FileStorageUtil.isSpecialVersion(storeType);
		int left = bodies.size();
		for (FileBody body : bodies) {
			if (deleteAll || body.getVersion() == storeType) {
				FileMetaDao.delete(FileBody.class, "guid=?", body.getGuid());
				// The body row is deleted first, so the reference count no longer includes it and
				// a store file shared with a copy is kept.
				deleteStoreFile(body.getStorePath());
				left--;
			}
		}
		// When no body is left the extension properties and the header go too.
		if (deleteAll || left == 0) {
			ExtPropDao.delete(header);
			FileMetaDao.delete(FileHeader.class, "guid=?", header.getGuid());
		} else if (storeType == header.getFileVersion()) {
			// get(0) has a row here because at least one body remained.
			FileBody latest = FileMetaDao.select(FileBody.class, "headId=? order by version desc", header.getGuid()).get(0);
			header.setFileVersion(latest.getVersion());
			header.setFileSize(latest.getFileSize() == null ? 0 : latest.getFileSize());
			FileMetaDao.updateVO(header);
		}
	}

	@Override
	public void renameFile(String module, String fileName, String newModule, String newFileName) {
		FileHeader header = getHeader(module, fileName);
		if (StringUtils.isNotEmpty(newModule)) {
			header.setModule(newModule);
		}
		// Only module and name change; path stays as stored, and the new name is validated even
		// when only the module changes.
		header.setName(FileStorageUtil.validateFileName(newFileName));
		modified(header, null);
	}

	@Override
	public FileHeader[] queryHeaders(String module, FileStorageExtPackage... extPackages) {
		// The result holds the ids found for every package: A giving {a,b,c} and B giving {b,c,d}
		// leaves {b,c}. With no packages ids stays null and the result is empty; the LinkedHashSet
		// keeps the first package's order.
		Set<String> ids = null;
		for (FileStorageExtPackage pkg : extPackages) {
			List<String> found = ExtPropDao.queryHeaderIds(pkg);
			if (ids == null) {
				ids = new LinkedHashSet<String>(found);
			} else {
				ids.retainAll(found);
			}
		}
		List<FileHeader> headers = new ArrayList<FileHeader>();
		if (ids != null) {
			for (String id : ids) {
				// Ids whose header is in another module add nothing.
				headers.addAll(FileMetaDao.select(FileHeader.class, "guid=? and module=?", id, module));
			}
		}
		return headers.toArray(new FileHeader[0]);
	}

	@Override
	public FileHeader[] queryHeaders(String module, String... fileNames) {
		List<FileHeader> headers = new ArrayList<FileHeader>();
		for (String path : fileNames) {
			// Paths with no header are skipped, so the result can be shorter than fileNames.
			FileHeader header = meta.queryHeaderByPath(module, path);
			if (header != null) {
				headers.add(header);
			}
		}
		return headers.toArray(new FileHeader[0]);
	}

	@Override
	public FileHeaderExtPackageModel[] queryHeaderCombModel(String module, String... fileNames) {
		return combine(queryHeaders(module, fileNames));
	}

	@Override
	public FileHeaderExtPackageModel[] queryHeaderCombModel(String module, FileStorageExtPackage... extPackages) {
		return combine(queryHeaders(module, extPackages));
	}

	@Override
	public FileHeaderCollection queryHeaders(QueryParams param, int offset, int length, String sortField,
			boolean sortAsc) {
		List<Object> values = new ArrayList<Object>();
		// generateClause appends the clause's parameter values to values in placeholder order.
		String where = FsDbUtils.generateClause(param, "bap_fs_header", false, values);
		// 1=1 keeps both statements valid when no condition was built.
		String condition = StringUtils.isEmpty(where) ? "1=1" : where;
		Object count = FileMetaDao.query("select count(1) from bap_fs_header where " + condition,
				new CountProcessor(), values.toArray());
		// Only names of mapped FileHeader columns reach the SQL text; any other sortField falls
		// back to createtime.
		String order = Arrays.asList(FileMappingMeta.getMappingMeta(FileHeader.class).getColumns()).contains(sortField)
				? sortField : "createtime";
		// length 不大于0时不限行数
		values.add(length > 0 ? Integer.valueOf(length) : null);
		// Limit and offset are appended after the where values to match the order of the ? marks;
		// a negative offset is clamped to 0.
		values.add(Math.max(offset, 0));
		List<FileHeader> headers = FileMetaDao.select(FileHeader.class, condition + " order by " + order
				+ (sortAsc ? " asc" : " desc") + ", guid limit ? offset ?", values.toArray());
		FileHeaderCollection collection = new FileHeaderCollection();
		// The size is the total number of matching rows, not the number on this page.
		collection.setSize((Integer) count);
		collection.setDisplayHeaders(headers.toArray(new FileHeader[0]));
		return collection;
	}

	@Override
	public FileStorageExtPackage[] queryExtProps(String module, String... fileNames) {
		return queryExtProps(queryHeaders(module, fileNames));
	}

	@Override
	public FileStorageExtPackage[] queryExtProps(FileHeader... fileHeaders) {
		List<FileStorageExtPackage> packages = new ArrayList<FileStorageExtPackage>();
		for (FileHeader header : fileHeaders) {
			// Each header is looked up again by module and path; headers not found are skipped,
			// and all packages of found headers are flattened into one array.
			FileHeader stored = meta.queryHeaderByPath(header.getModule(), header.getPath());
			if (stored != null) {
				packages.addAll(Arrays.asList(ExtPropDao.query(stored)));
			}
		}
		return packages.toArray(new FileStorageExtPackage[0]);
	}

	@Override
	public FileHeader copy(String module, String fileName, String newModule, String newfileName,
			FileStorageExtPackage... extPackages) {
		return copyWithPath(module, fileName, newModule, null, newfileName, null, extPackages);
	}

	@Override
	public FileHeader copy(String module, String fileName, String targetModule, String targetPath,
			String targetFileName, FileStorageExtPackage... extPackages) {
		return copyWithPath(module, fileName, targetModule, targetPath, targetFileName, null, extPackages);
	}

	@Override
	public boolean isExist(String module, String fileName) {
		return meta.queryHeaderByPath(module, fileName) != null;
	}

	@Override
	public FileBody queryStoreInfo(String module, String fileName, int storeType) {
		return getBody(getHeader(module, fileName), storeType);
	}

	/**
	 * 记录已存于别处(如FTP)的文件;md5 为存储文件的路径(其内容标识),fileHeader 非空时覆盖该文件
	 */
	@Override
	public FileHeader uploadMeta(String module, String fileName, boolean isCompress, String md5, String contentType,
			long size, FileHeader fileHeader, FileStorageExtPackage[] packages) {
		String name = FileStorageUtil.validateFileName(fileName);
		FileBody body = new FileBody();
		body.setStorePath(md5);
		body.setFileSize(size);
		body.setFiletype(FileStorageUtil.getFileType(name));
		body.setCompressFlag(isCompress ? 1 : 0);
		// A null fileHeader, or one whose path has no stored header, makes this a new file.
		FileHeader stored = fileHeader == null ? null : meta.queryHeaderByPath(fileHeader.getModule(), fileHeader.getPath());
		if (stored == null) {
			return insertFile(newHeader(module, name, newGuid(), null), body, packages);
		}
		// On overwrite only the latest body's path, size and type change; the compress flag set
		// above applies only to new files.
		FileBody latest = getBody(stored, 0);
		latest.setStorePath(body.getStorePath());
		latest.setFileSize(size);
		latest.setFiletype(body.getFiletype());
		FileMetaDao.updateVO(latest);
		stored.setFileSize(size);
		ExtPropDao.save(stored, packages);
		return modified(stored, null);
	}

	@Override
	public FileHeader uploadNewVersionFile(String module, String fileName, String remark, InputStream inputStream) {
		FileHeader stored = meta.queryHeaderByPath(module, fileName);
		if (stored == null) {
			// 路径上尚无文件时,以该路径建立第一个版本
			String name = FileStorageUtil.validateFileName(fileName);
			// newHeader sets the path to the guid, so it is replaced by the requested path for
			// later lookups.
			FileHeader header = newHeader(module, name, newGuid(), null);
			header.setPath(fileName);
			// Encryption follows the module's crypto flag.
			return insertFile(header, store(module, name, inputStream, FileStorageUtil.isCrypted(module) == 1));
		}
		// The new version is stored under the existing header's module and name, not the caller's
		// arguments.
		FileBody body = store(stored.getModule(), stored.getName(), inputStream,
				FileStorageUtil.isCrypted(stored.getModule()) == 1);
		return insertVersion(stored, body);
	}

	@Override
	public FileHeader uploadNewVersionFile(FileHeader oldFileHeader, FileBody newFileBody, InputStream inputStream)
			throws IOException {
		FileHeader stored = meta.queryHeaderByPath(oldFileHeader.getModule(), oldFileHeader.getPath());
		if (stored == null) {
			// 路径上尚无文件时,以该路径建立第一个版本
			FileHeader header = newHeader(oldFileHeader.getModule(), FileStorageUtil.validateFileName(oldFileHeader.getName()),
					newGuid(), oldFileHeader.getCreator());
			header.setPath(oldFileHeader.getPath());
			// The body is recorded as given; nothing is written to disk here.
			return insertFile(header, newFileBody);
		}
		return insertVersion(stored, newFileBody);
	}

	@Override
	public FileHeaderAndBody[] queryFileHeaderAndBody(QueryParams query) {
		List<Object> values = new ArrayList<Object>();
		String where = FsDbUtils.generateClause(query, "bap_fs_header", false, values);
		List<FileHeaderAndBody> result = new ArrayList<FileHeaderAndBody>();
		// An empty clause is passed as null.
		for (FileHeader header : FileMetaDao.select(FileHeader.class, StringUtils.isEmpty(where) ? null : where,
				values.toArray())) {
			// Each header is paired with the body of its current version.
			result.add(new FileHeaderAndBody(header, meta.queryBodyByVersion(header.getGuid(), header.getFileVersion())));
		}
		return result.toArray(new FileHeaderAndBody[0]);
	}

	@Override
	public FileHeader copyWithPath(String module, String fileName, String targetModule, String targetPath,
			String targetFileName, String remark, FileStorageExtPackage[] extPackages) {
		FileHeader source = getHeader(module, fileName);
		// Only the latest version is copied, and the copy starts again at version 1.
		FileBody body = getBody(source, 0);
		String newModule = StringUtils.isEmpty(targetModule) ? source.getModule() : targetModule;
		String name = StringUtils.isEmpty(targetFileName) ? source.getName() : FileStorageUtil.validateFileName(targetFileName);
		FileHeader header = newHeader(newModule, name, newGuid(), null);
		if (StringUtils.isNotEmpty(targetPath)) {
			header.setPath(targetPath);
		}
		// 新文件与原文件共用存储文件
		FileBody copied = new FileBody();
		copied.setStorePath(body.getStorePath());
		copied.setFileSize(body.getFileSize());
		copied.setFiletype(body.getFiletype());
		copied.setCompressFlag(body.getCompressFlag());
		copied.setCryptoFlag(body.getCryptoFlag());
		// The secret key goes with the shared store path so the copy can decrypt the same
		// encrypted file.
		copied.setSecretKey(body.getSecretKey());
		// With no packages given, the source's extension properties are copied.
		FileStorageExtPackage[] packages = ArrayUtils.isEmpty(extPackages) ? ExtPropDao.query(source) : extPackages;
		return insertFile(header, copied, packages);
	}

	@Override
	public FileRelatedInfo queryRelatedInfo(String module, String filename, int version) {
		FileHeader header = meta.queryHeaderByPath(module, filename);
		if (header == null) {
			return null;
		}
		FileBody body = getBody(header, version);
		// The count includes this body row, so an unshared file reports 1.
		return new FileRelatedInfo(header.getModule(), header.getName(), body.getStorePath(),
				countReferences(body.getStorePath()));
	}

	@Override
	public FileVersion[] queryVersions(String module, String... fileNames) {
		return meta.queryVersionByPaths(module, fileNames);
	}

	@Override
	public FileHeader nccwriteFile(String sourceModule, String sourceFileName, InputStream fileStream, boolean encrypt,
			String key, String targetPath, String targetFileName) {
		String name = FileStorageUtil.validateFileName(targetFileName);
		FileHeader header = newHeader(sourceModule, name, newGuid(), key);
		// The path is targetPath plus "/" plus name, the same form getNccHeader builds from an
		// NCCFsFileVo's filepath and filename.
		header.setPath(targetPath + "/" + name);
		String storePath = getStoragePolicy().getNccDiskStorePath(sourceModule, sourceFileName, targetPath, name);
		// Files written here are never compressed; only encryption follows the caller.
		return insertFile(header, store(storePath, name, fileStream, false, encrypt));
	}

	@Override
	public void nccreadFile(String module, String pk, OutputStream outputStream) {
		copy(open(getBody(getNccHeader(module, pk), 0)), outputStream);
	}

	@Override
	public void nccdeleteFile(String module, String pk) {
		FileHeader header = getNccHeader(module, pk);
		// 0 is the version getBody treats as latest, and deleteFile treats it as a request to
		// remove every version and the header.
		deleteFile(header.getModule(), header.getPath(), 0);
	}

	/**
	 * pk 为 NCC 文件记录(NCCFsFileVo)的主键,文件存于该模块下 目录 + "/" + 文件名 的路径
	 */
	private FileHeader getNccHeader(String module, String pk) {
		// The first matching record is used; when none matches the loop ends and the exception
		// below is thrown.
		for (NCCFsFileVo vo : FileMetaDao.select(NCCFsFileVo.class, "pk=?", pk)) {
			return getHeader(module, vo.getFilepath() + "/" + vo.getFilename());
		}
		throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0006",
				null, new String[] { pk }));
	}

	private FileHeader getHeader(String module, String path) {
		FileHeader header = meta.queryHeaderByPath(module, path);
		if (header == null) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0006",
					null, new String[] { path }));
		}
		return header;
	}

	/**
	 * 版本号不大于0时取最新版本
	 */
	private FileBody getBody(FileHeader header, int version) {
		// A header without a guid is resolved by module and path before its bodies are looked up.
		FileHeader stored = header.getGuid() == null ? getHeader(header.getModule(), header.getPath()) : header;
		int v = FileStorageUtil.isSpecialVersion(version) ? version : stored.getFileVersion();
		FileBody body = meta.queryBodyByVersion(stored.getGuid(), v);
		// The message names the path and the version actually looked up.
		if (body == null) {
			throw new FileStorageException("cannot find FileBody record in DB, the path=" + stored.getPath()
					+ " and version=" + v);
		}
		return body;
	}

	private FileHeader newHeader(String module, String name, String guid, String user) {
		String now = new UFDateTime().toString();
		FileHeader header = new FileHeader();
		header.setGuid(guid);
		// The path defaults to the guid; callers that need a readable path overwrite it.
		header.setPath(guid);
		// An empty module falls back to "default".
		header.setModule(StringUtils.isEmpty(module) ? "default" : module);
		header.setName(name);
		header.setCreator(user);
		header.setCreatetime(now);
		header.setLastModifier(user);
		header.setLastModifytime(now);
		return header;
	}

	private FileHeader insertFile(FileHeader header, FileBody body, FileStorageExtPackage... extPackages) {
		body.setGuid(newGuid());
		body.setHeadId(header.getGuid());
		// A new header always starts at version 1, and its size comes from the body, 0 when the
		// body has none.
		body.setVersion(1);
		header.setFileVersion(1);
		header.setFileSize(body.getFileSize() == null ? 0 : body.getFileSize());
		// Extension properties are saved before the header and body rows are inserted.
		ExtPropDao.save(header, extPackages);
		FileMetaDao.insert(header);
		FileMetaDao.insert(body);
		return header;
	}

	private FileHeader insertVersion(FileHeader stored, FileBody body) {
		// With current version 3 the new body gets version 4 and the header moves to 4; earlier
		// bodies stay in place.
		int version = stored.getFileVersion() + 1;
		body.setGuid(newGuid());
		body.setHeadId(stored.getGuid());
		body.setVersion(version);
		FileMetaDao.insert(body);
		stored.setFileVersion(version);
		stored.setFileSize(body.getFileSize() == null ? 0 : body.getFileSize());
		return modified(stored, null);
	}

	private FileHeader modified(FileHeader header, String user) {
		if (user != null) {
			header.setLastModifier(user);
		}
		header.setLastModifytime(new UFDateTime().toString());
		FileMetaDao.updateVO(header);
		return header;
	}

	/**
	 * 以新的存储文件替换最新版本的内容,原存储文件无其他引用时删除
	 */
	private void replaceContent(FileHeader header, InputStream in) {
		// Only the latest body row is rewritten; its version number stays the same.
		FileBody latest = getBody(header, 0);
		String oldPath = latest.getStorePath();
		FileBody stored = store(header.getModule(), header.getName(), in, FileStorageUtil.isCrypted(header.getModule()) == 1);
		latest.setStorePath(stored.getStorePath());
		latest.setFileSize(stored.getFileSize());
		latest.setCompressFlag(stored.getCompressFlag());
		latest.setCryptoFlag(stored.getCryptoFlag());
		latest.setSecretKey(stored.getSecretKey());
		FileMetaDao.updateVO(latest);
		header.setFileSize(stored.getFileSize());
		// The old file is deleted after the row has moved to the new path, so it goes only when no
		// other body, such as a copy, still references it.
		deleteStoreFile(oldPath);
	}

	private FileBody store(String module, String name, InputStream in, boolean encrypt) {
		// Compression follows the module's flag, and the policy path may depend on it.
		boolean compress = FileStorageUtil.isCompressed(module) == 1;
		return store(getStoragePolicy().getDiskStorePath(module, name, compress), name, in, compress, encrypt);
	}

	/**
	 * 写入存储文件,加密在压缩之前
	 */
	private FileBody store(String storePath, String name, InputStream in, boolean compress, boolean encrypt) {
		// Buffering gives the original length, which is recorded as fileSize before any encryption
		// or compression.
		byte[] content = FileStorageUtil.stream2Bytes(in);
		InputStream data = new ByteArrayInputStream(content);
		FileBody body = new FileBody();
		if (encrypt) {
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				// Each stored file gets its own 128-bit AES key, kept in its body row.
				generator.init(128);
				body.setSecretKey(generator.generateKey().getEncoded());
			} catch (Exception e) {
				throw new FileStorageException("create secret key error.", e);
			}
			data = FileStorageUtil.encrypt(data, new SecretKeySpec(body.getSecretKey(), "AES"));
			body.setCryptoFlag(1);
		}
		File file = new File(storePath);
		// A bare file name has no parent, so no directories are made for it.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		if (compress) {
			FileStorageUtil.zipFile(name, data, file);
			body.setCompressFlag(1);
		} else {
			FileStorageUtil.writeFileWithoutZip(data, file);
		}
		body.setStorePath(storePath);
		body.setFileSize((long) content.length);
		body.setFiletype(FileStorageUtil.getFileType(name));
		return body;
	}

	private InputStream open(FileBody body) {
		try {
			// The compress flag picks unzip or a plain read; decryption then runs on the result,
			// the reverse of store.
			InputStream in = body.getCompressFlag() == 1 ? FileStorageUtil.unZipFile(new File(body.getStorePath()))
					: FileStorageUtil.readFileWithoutZip(body.getStorePath());
			if (body.getCryptoFlag() == 1) {
				// 解密按整块读取,先读入内存
				in = FileStorageUtil.decrypt(new ByteArrayInputStream(FileStorageUtil.stream2Bytes(in)),
						new SecretKeySpec(body.getSecretKey(), "AES"));
			}
			return in;
		} catch (IOException e) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0026"), e);
		}
	}

	private void copy(InputStream in, OutputStream out) {
		try {
			// Copies in 2048-byte chunks; the input is always closed in finally, while out is only
			// flushed and stays open for the caller.
			byte[] buf = new byte[2048];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0026"), e);
		} finally {
			FileStorageUtil.closeInputStream(in);
		}
	}

	private void deleteStoreFile(String storePath) {
		// An empty path is skipped, and the file is deleted only when no body row refers to it.
		if (StringUtils.isNotEmpty(storePath) && countReferences(storePath) == 0) {
			new File(storePath).delete();
		}
	}

	private int countReferences(String storePath) {
		return (Integer) FileMetaDao.query("select count(1) from bap_fs_body where storePath=?", new CountProcessor(),
				storePath);
	}

	private FileHeaderExtPackageModel[] combine(FileHeader[] headers) {
		// Models follow the order of headers, each with that header's extension properties.
		FileHeaderExtPackageModel[] models = new FileHeaderExtPackageModel[headers.length];
		for (int i = 0; i < headers.length; i++) {
			models[i] = new FileHeaderExtPackageModel(headers[i]);
			models[i].setExtPackage(ExtPropDao.query(headers[i]));
		}
		return models;
	}

	private IFileStoragePolicy getStoragePolicy() {
		// The policy is looked up from configuration on every call.
		return FileStorageUtil.getStoragePolicy(FileStorageConfig.initConfig().getString("ufs.config.disk.policy"));
	}

	/**
	 * A 32-character hex id, used for header and body guids.
	 */
	private static String newGuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
