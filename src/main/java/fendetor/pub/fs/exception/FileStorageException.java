/*
 * Unchecked exception for file-storage errors, built on the platform's BusinessRuntimeException;
 * the directory scan in ImportExportUtils throws it.
 */
package fendetor.pub.fs.exception;

import nc.vo.pub.BusinessRuntimeException;

/**
 * 业务误操作运行时异常
 */
public class FileStorageException extends BusinessRuntimeException 
{
	private static final long serialVersionUID = 1L;
	
	public FileStorageException()
	{
    	super();
    }
    
    public FileStorageException(String msg, Throwable throwable)
    {
    	super(msg,throwable);
    }
    
    public FileStorageException(String msg)
    {
    	super(msg);
    }
}
