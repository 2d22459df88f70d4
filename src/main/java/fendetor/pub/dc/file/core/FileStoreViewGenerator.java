/*
 * Creates IFileStoreView instances through a configured factory class. The three overloads chain:
 * a FileStoreConf supplies its factory class name and parameters, the name is loaded with
 * Class.forName, and the class is checked, instantiated with its no-argument constructor and asked
 * to create the view. Each level logs and rethrows, so one failure is logged once per level it
 * passes through.
 */
package fendetor.pub.dc.file.core;

import java.util.Map;

import nc.bs.logging.Logger;

public class FileStoreViewGenerator {

	
	/**
	 * @param fileStoreConf
	 * @return 根据文件存储配置信息创建 IFileStoreView实现对象
	 * @throws Exception
	 */
	public static IFileStoreView generatorFileStoreView(final FileStoreConf fileStoreConf) throws Exception{
		IFileStoreView view = null ;
		try{
			String factoryClsName = fileStoreConf.getFileStoreViewFactoryClsName() ;
			Map<String, String> params = fileStoreConf.getAllParams();
			view = generatorFileStoreView(factoryClsName, params);
		}catch(Exception e){
			Logger.error(e.getMessage(),e);
			throw e;
		}
		return view ;
	}
	
	
	/**
	 * @param fileStoreViewFactoryClsName
	 * @param params
	 * @return 通过一个 IFileStoreView接口的实现factory类创建 IFileStoreView接口实现对象
	 * @throws Exception
	 */
	public static IFileStoreView generatorFileStoreView(final String fileStoreViewFactoryClsName,final Map<String, String> params) throws Exception{
		IFileStoreView view = null;
		try{
			// An unknown name raises ClassNotFoundException, which is logged and rethrown.
			Class<?> cls = Class.forName(fileStoreViewFactoryClsName);
			view = generatorFileStoreView(cls, params);
		}catch(Exception e){
			Logger.error(e.getMessage(),e);
			throw e;
		}
		
		return view ;
	}
	
	/**
	 * @param fileStoreViewFactoryCls
	 * @param params
	 * @return 通过一个 IFileStoreView 接口的实现factory类创建 IFileStoreView接口的实现对象
	 * @throws Exception
	 */
	public static IFileStoreView generatorFileStoreView(final Class<?> fileStoreViewFactoryCls,final Map<String, String> params) throws Exception{
		IFileStoreView view = null ;
		try{
			// Rejects classes that do not implement IFileStoreViewFactory before instantiating
			// them, naming both types in the message.
			if(!IFileStoreViewFactory.class.isAssignableFrom(fileStoreViewFactoryCls)){
				String clsName = IFileStoreViewFactory.class.getName();
				throw new Exception("must implements " + clsName + ":" + fileStoreViewFactoryCls.getName());
			}
			// Requires an accessible no-argument constructor on the factory class.
			IFileStoreViewFactory factory = (IFileStoreViewFactory) fileStoreViewFactoryCls.newInstance();
			view = factory.createfileStoreView(params);
		}catch(Exception e){
			Logger.error(e.getMessage(),e);
			throw e ;
		}
		return view;
	}
}
