/*
 * Static lookups of the services the file service uses, one method per interface, each going
 * through NCLocator. Nothing is cached in this class, so every call performs a fresh lookup and
 * returns whatever the locator gives at that moment.
 */
package fendetor.pub.fs.util;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.service.IDataSourceQuery;

import fendetor.pub.fs.imex.service.IFileMetaImExService;
import fendetor.pub.fs.imex.service.IImExService;
import fendetor.pub.fs.meta.service.ILogQueryService;
import fendetor.pub.fs.module.service.IModuleQueryService;
import fendetor.pub.fs.prop.service.IReadPropService;
import fendetor.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.meta.service.IFileMetaQueryService;
import uap.pub.fs.meta.service.IFileMetaStorageService;

/**
 * 文件服务所用各服务的查找入口
 */
public class FsServiceUtil {

	/**
	 * This is the storage service the POST interceptor calls for almost every operation code it
	 * dispatches.
	 */
	public static IFileStorageService getFsService() {
		return NCLocator.getInstance().lookup(IFileStorageService.class);
	}

	/**
	 * The uap metadata query service, which the interceptor uses to find existing headers by name
	 * before an override upload.
	 */
	public static IFileMetaQueryService getMetaQueryService() {
		return NCLocator.getInstance().lookup(IFileMetaQueryService.class);
	}

	public static IFileMetaStorageService getMetaStorageService() {
		return NCLocator.getInstance().lookup(IFileMetaStorageService.class);
	}

	public static IModuleQueryService getModuleQueryService() {
		return NCLocator.getInstance().lookup(IModuleQueryService.class);
	}

	public static ILogQueryService getLogQueryService() {
		return NCLocator.getInstance().lookup(ILogQueryService.class);
	}

	public static IReadPropService getReadPropService() {
		return NCLocator.getInstance().lookup(IReadPropService.class);
	}

	public static IFileMetaImExService getFileMetaImExService() {
		return NCLocator.getInstance().lookup(IFileMetaImExService.class);
	}

	public static IImExService getIImExService() {
		return NCLocator.getInstance().lookup(IImExService.class);
	}

	public static IDataSourceQuery getDataSourceQuery() {
		return NCLocator.getInstance().lookup(IDataSourceQuery.class);
	}
}
