/*
 * Reads file store connection settings from an XML file resolved against the NC home, using a SAX
 * handler that builds one FileStoreConf per fileStoreConf element. startElement opens a conf and
 * copies each param key/value attribute pair into it, and characters buffers element text.
 * endElement sets the factory class name from that text, or appends the finished conf to the list.
 * Parsing runs on the first call to getFileStoreConfList. A missing file gives an empty list, and
 * a parse error leaves the confs read before it.
 */
package uap.pub.dc.file.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import fendetor.pub.dc.file.core.FileStoreConf;

/**
 * 文件连接信息解析类
 * 
 */
public class FileStoreConfParser extends DefaultHandler {

	/**
	 * Null until first requested. It is set to an empty list before parsing, so a failed or empty
	 * parse is not repeated.
	 */
	private List<FileStoreConf> listConf = null;
	private String filePath = null;
	/**
	 * The conf open between a fileStoreConf start and end tag. It is null outside one, so param
	 * and fsvFactoryClsName elements there are ignored.
	 */
	private transient FileStoreConf storeConf = null;
	/**
	 * Accumulates text since the previous end tag and is cleared at every end tag, so the trimmed
	 * value holds only the closing element's text.
	 */
	private StringBuilder sb = new StringBuilder();

	public FileStoreConfParser(String filePath){
		this.filePath = filePath;
	}
	
	public List<FileStoreConf> getFileStoreConfList(){
		if(listConf==null){
			listConf = new ArrayList<FileStoreConf>();
			parse();
		}
		return listConf;
	}
	
	
	private void parse() {
		 try {
			 String ncHome = RuntimeEnv.getInstance().getNCHome();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 禁止加载外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        SAXParser parser = factory.newSAXParser();
	        // filePath is resolved against NC home, and a missing file is skipped without logging.
	        File confFile = new File(ncHome,filePath);
	        if(confFile.exists()){
	        	parser.parse(confFile, this);
	        }
	       
	    } catch (Exception ex) {
	        // Errors are logged, not thrown.
	        Logger.error(ex.getMessage(), ex);
	    } 
	}
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		this.sb.append(ch, start, length);
	}
	
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Tag names are matched case-insensitively on the qualified name.
		if("fsvFactoryClsName".equalsIgnoreCase(name)){
			if(this.storeConf!=null){
				String clsName = sb.toString().trim();
				storeConf.setFileStoreViewFactoryClsName(clsName);
			}
		} else if("fileStoreConf".equalsIgnoreCase(name)){
			this.listConf.add(this.storeConf);
			this.storeConf = null;
		}
		sb.setLength(0);
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs)
			throws SAXException {
		if("fileStoreConf".equalsIgnoreCase(name)){
			this.storeConf = new FileStoreConf();
			String confCode  = getEleAttr(attrs,"code",null);
			String confName  = getEleAttr(attrs,"name",null);
			this.storeConf.setCode(confCode);
			this.storeConf.setName(confName);
		}else if("param".equalsIgnoreCase(name)){
			if(this.storeConf!=null){
				String key = getEleAttr(attrs,"key",null);
				String value = getEleAttr(attrs,"value",null);
				// Params without a key attribute are dropped, and a missing value is stored as
				// null.
				if(key!=null){
					storeConf.putParamValue(key, value);
				}
			}
		}
	}
	
	
	private String getEleAttr(Attributes attrs,String key,String defValue){
		String value = attrs.getValue(key);
		if(value==null){
			value = defValue;
		}
		return value;
	}
	
}
