/*
 * Policy for writing to a target that already exists, with numeric ids 0 to 2 that getOperModeByID
 * maps back to constants.
 */
package fendetor.pub.dc.file.core;

public enum FileExistOperMode {
	FILE_EXIST_OVERWIRT (0),//目标文件已存在覆盖写
	FILE_EXIST_APPEND(1),//目标文件已存在追加
	FILE_EXIST_DO_NOTHING(2);//目标文件已存在无任何动作
	
	private int id  = -1;
	
	private FileExistOperMode(int id){
		this.id = id ;
	}
	
	public int getID(){
		return this.id ;
	}
	
	public static FileExistOperMode getOperModeByID(int id){
		switch (id) {
		case 0:
			return FileExistOperMode.FILE_EXIST_OVERWIRT;
		case 1:
			return FileExistOperMode.FILE_EXIST_APPEND;
		case 2:
			return FileExistOperMode.FILE_EXIST_DO_NOTHING;
		// Any id outside 0 to 2, for example -1 or 3, falls back to overwrite.
		default:
			return FileExistOperMode.FILE_EXIST_OVERWIRT;
		}
	}
}
