/*
 * Collects the optional filters of a file query: module, file names and paths, creator, modifier,
 * a size range and time ranges for creation and modification. The four time setters take text,
 * parse it through FsDateUtilities and store a UFDateTime; null or empty text clears the bound,
 * and text that fails to parse raises a FileStorageException. isNullQuery tells whether no filter
 * at all has been set.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import nc.bs.logging.Logger;
import nc.vo.pub.lang.UFDateTime;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsDateUtilities;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class QueryParams implements Serializable {
    private static final long serialVersionUID = -8213605600910801063L;

    private String module;
    private String[] fileNames;
    private String[] filePaths;
    private String creator;
    private String modifier;

    /**
     * Boxed so that null means no bound on that side; isNullQuery checks both against null.
     */
    private Long minFileSize;
    private Long maxFileSize;

    /**
     * The time bounds stay null until set; their setters take strings while the getters return
     * UFDateTime.
     */
    private UFDateTime earliestCreateTime;
    private UFDateTime lastestCreateTime;

    private UFDateTime earliestModifiedTime;
    private UFDateTime lastestModifiedTime;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }


    public String[] getFileNames() {
        return fileNames;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }


    public String[] getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(String[] filePaths) {
        this.filePaths = filePaths;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public Long getMinFileSize() {
        return minFileSize;
    }

    public void setMinFileSize(Long minFileSize) {
        this.minFileSize = minFileSize;
    }

    public Long getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * Takes a primitive long that is boxed on assignment, so once this setter runs the bound holds
     * a number and no longer reads as null.
     */
    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public UFDateTime getEarliestCreateTime() {
        return earliestCreateTime;
    }

    /**
     * Null or empty text clears the bound and returns early. Other text goes through the shared
     * FsDateUtilities parser, and the error message shows the expected form, as in 1970-01-01
     * 00:00:00.
     */
    public void setEarliestCreateTime(String earliestCreateTime) {

        if (StringUtils.isEmpty(earliestCreateTime)) {
            this.earliestCreateTime = null;
            return;
        }

        try {
            Date date = FsDateUtilities.getInstance().parse(earliestCreateTime);
            this.earliestCreateTime = new UFDateTime(date);
        } catch (ParseException e) {
            // The ParseException is only logged; it is not attached to the FileStorageException,
            // which must be unchecked since the method declares no throws clause.
            Logger.error("invalid date format :" + e);
            throw new FileStorageException("invalid UFDateTime :" + earliestCreateTime + ". The correct formate like: 1970-01-01 00:00:00");
        }

    }

    public UFDateTime getLastestCreateTime() {
        return lastestCreateTime;
    }

    /**
     * Same rule as setEarliestCreateTime: empty text clears, unparseable text throws
     * FileStorageException.
     */
    public void setLastestCreateTime(String lastestCreateTime) {
        if (StringUtils.isEmpty(lastestCreateTime)) {
            this.lastestCreateTime = null;
            return;
        }
        try {
            Date date = FsDateUtilities.getInstance().parse(lastestCreateTime);
            this.lastestCreateTime = new UFDateTime(date);
        } catch (ParseException e) {
            Logger.error("invalid date format :" + e);
            throw new FileStorageException("invalid UFDateTime :" + lastestCreateTime + ". The correct formate like: 1970-01-01 00:00:00");
        }
    }

    public UFDateTime getEarliestModifiedTime() {
        return earliestModifiedTime;
    }

    /**
     * Same rule as setEarliestCreateTime, applied to the earliest modification time.
     */
    public void setEarliestModifiedTime(String earliestModifiedTime) {
        if (StringUtils.isEmpty(earliestModifiedTime)) {
            this.earliestModifiedTime = null;
            return;
        }
        try {
            Date date = FsDateUtilities.getInstance().parse(earliestModifiedTime);
            this.earliestModifiedTime = new UFDateTime(date);
        } catch (ParseException e) {
            Logger.error("invalid date format :" + e);
            throw new FileStorageException("invalid UFDateTime :" + earliestModifiedTime + ". The correct formate like: 1970-01-01 00:00:00");
        }
    }

    public UFDateTime getLastestModifiedTime() {
        return lastestModifiedTime;
    }

    /**
     * Same rule as setEarliestCreateTime, applied to the latest modification time.
     */
    public void setLastestModifiedTime(String lastestModifiedTime) {
        if (StringUtils.isEmpty(lastestModifiedTime)) {
            this.lastestModifiedTime = null;
            return;
        }
        try {
            Date date = FsDateUtilities.getInstance().parse(lastestModifiedTime);
            this.lastestModifiedTime = new UFDateTime(date);
        } catch (ParseException e) {
            Logger.error("invalid date format :" + e);
            throw new FileStorageException("invalid UFDateTime :" + lastestModifiedTime + ". The correct formate like: 1970-01-01 00:00:00");
        }
    }


    public boolean isNullQuery() {
        boolean isNullQuery = false;
        // Empty here means null or zero-length for the strings and arrays, so a string of one
        // space counts as a filter. Example: with only minFileSize set to 0 the result is false,
        // because 0 is a value, not null.
        if (StringUtils.isEmpty(module) && ArrayUtils.isEmpty(fileNames) && ArrayUtils.isEmpty(filePaths)
                && StringUtils.isEmpty(creator) && StringUtils.isEmpty(modifier) && minFileSize == null
                && maxFileSize == null && earliestCreateTime == null && lastestCreateTime == null
                && earliestModifiedTime == null && lastestModifiedTime == null) {
            isNullQuery = true;
        }
        return isNullQuery;
    }
}
