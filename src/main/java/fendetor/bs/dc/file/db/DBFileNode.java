/*
 * Tree node whose user object is a file or folder name, with a folder flag fixed at construction.
 */
package fendetor.bs.dc.file.db;

import javax.swing.tree.DefaultMutableTreeNode;

public class DBFileNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = -6778923113450392328L;

	private boolean isFolder = false;

	public DBFileNode(String fileName, boolean isFolder) {
		super(fileName);
		this.isFolder = isFolder;
	}

	public String getFileName() {
		return (String) getUserObject();
	}

	public boolean isFolder() {
		return isFolder;
	}

}
