/*
 * Writes one export file per file version and reads it back on import. Export reads the stored
 * bytes without unzipping, then serializes the VO followed by the byte array. Import reads both
 * objects in that same order and writes the bytes to a new path from the configured disk policy.
 * It then passes the VO to the metadata import.
 */
package fendetor.bs.fs.imex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import fendetor.pub.fs.console.FileStorageConfig;
import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.imex.service.FileImExVO;
import fendetor.pub.fs.imex.service.IImExService;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsServiceUtil;
import uap.pub.fs.imex.service.ImportExportUtils;

/**
 * 文件的导出与导入:文件的每个版本在导出目录下存为一个 {表体guid}.xsf 文件,
 * 内容依次为 Java 序列化的 FileImExVO(表头、表体、扩展属性)和存储文件原样的字节(按表体标志已压缩、加密)
 */
public class ImExServiceImpl implements IImExService {

	@Override
	public void exportFile(FileImExVO vo) throws Exception {
		File root = new File(ImportExportUtils.getExportRoot());
		// Creates the export directory if it is missing; the result is ignored, and any failure
		// shows up when the file is opened.
		root.mkdirs();
		// The whole stored content is loaded into memory before anything is written.
		byte[] content = FileStorageUtil.stream2Bytes(FileStorageUtil.readFileWithoutZip(vo.getFileBody().getStorePath()));
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(root, vo.getFileBody().getGuid() + ".xsf")));
			out.writeObject(vo);
			out.writeObject(content);
		} finally {
			FileStorageUtil.closeOutputStream(out);
		}
	}

	/**
	 * 导入一个 .xsf 文件:字节存于存储策略给出的路径,再插入元数据
	 */
	@Override
	public void importFile(String files) throws Exception {
		FileImExVO vo;
		byte[] content;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(files));
			vo = (FileImExVO) in.readObject();
			content = (byte[]) in.readObject();
		} finally {
			FileStorageUtil.closeInputStream(in);
		}
		FileHeader header = vo.getFileHeader();
		FileBody body = vo.getFileBody();
		// The new path depends on module, name and whether the body is compressed, so the bytes
		// keep their compressed form under a matching path.
		String storePath = FileStorageUtil.getStoragePolicy(FileStorageConfig.initConfig().getString("ufs.config.disk.policy"))
				.getDiskStorePath(header.getModule(), header.getName(), body.getCompressFlag() == 1);
		FileStorageUtil.writeFileWithoutZip(new ByteArrayInputStream(content), new File(storePath));
		// Replaces the store path taken from the source system before the metadata insert, so the
		// body row points at the newly written file.
		body.setStorePath(storePath);
		FsServiceUtil.getFileMetaImExService().importExImVos(vo);
	}
}
