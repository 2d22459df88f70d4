package fendetor.pub.fs.imex.service;

/**
 * 类注释:导入导出接口
 */
public interface IImExService {
    /**
     * 导出文件
     *
     * @param vo
     * @throws Exception
     */
    void exportFile(FileImExVO vo) throws Exception;

    /**
     * 导入文件
     *
     * @param files 导入文件的绝对路径 多个文件之间用","分割
     * @throws Exception
     */
    void importFile(String files) throws Exception;

}
