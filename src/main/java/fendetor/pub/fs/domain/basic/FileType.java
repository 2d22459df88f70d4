/*
 * Lists five file kinds by their usual extensions: TXT, DOC, DOCX, XLS, XLSX.
 */
package fendetor.pub.fs.domain.basic;

/**
 *
 * 文件类型
 *
 */
public enum FileType {
    TXT,
    DOC, DOCX, XLS, XLSX
}
