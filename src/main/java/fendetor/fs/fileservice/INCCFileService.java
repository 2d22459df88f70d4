/*
 * Database operations on stored-file records, keyed by directory, by directory plus file name, or
 * by primary key; every method may throw DbException.
 */
package fendetor.fs.fileservice;

import nc.jdbc.framework.exception.DbException;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

public interface INCCFileService {

	public String insertFTPFile(NCCFsFileVo fileVo) throws DbException;
	
	public NCCFsFileVo[] queryFtpFileVo(String filepath) throws DbException ;
	
	public boolean updateFTPFile(NCCFsFileVo fileVo) throws DbException;
	
	public boolean deleteFTPFile(String pk) throws DbException;
	
	public boolean deleteFilebyPathAndName(String filepath,String filename) throws DbException;
	
	/**
	 * NCCFileService uses this lookup to decide whether a record already exists and whether
	 * exactly one record matches.
	 */
	public NCCFsFileVo[] queryFtpFileVo(String filepath,String filename) throws DbException ;
	
	public NCCFsFileVo[] queryFtpFileVoPK(String pk) throws DbException ;
}
