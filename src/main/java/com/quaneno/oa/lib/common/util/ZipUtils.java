/*
 * Extracts a zip archive into a directory after checking that the archive is valid and that every
 * entry resolves inside that directory, throwing ZipException otherwise.
 */
package com.quaneno.oa.lib.common.util;

import java.io.File;

public class ZipUtils {

    /**
     * 解压文件
     *
     * @param zipFile  压缩文件路径
     * @param unzipDir 解压文件目录
     */
    public static void unzip(String zipFile, String unzipDir) throws Exception {
        net.lingala.zip4j.core.ZipFile zFile = new net.lingala.zip4j.core.ZipFile(zipFile);
        zFile.setFileNameCharset("GBK");  //设置编码格式
        if (!zFile.isValidZipFile()) { //压缩文件的合法性校验
            throw new net.lingala.zip4j.exception.ZipException("压缩文件不合法,可能被损坏.");
        }

        File destDir = new File(unzipDir);
        if (destDir.isDirectory() && !destDir.exists()) { //解压目录检查,判断此文件路径是否存在,是否是一个目录
            destDir.mkdir();
        }

        java.util.List<?> fileHeaders = zFile.getFileHeaders();
        if (fileHeaders != null) {
            // Every entry is checked before any extraction, so a single bad entry means nothing is
            // written.
            String basePath = destDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as /out2 from passing as inside /out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            for (Object header : fileHeaders) {
                String entryName = ((net.lingala.zip4j.model.FileHeader) header).getFileName();
                // Canonical paths resolve .. segments: with /out as the target, "../x" becomes /x
                // and is rejected.
                String entryPath = new File(destDir, entryName).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) { //条目路径须位于解压目录内
                    throw new net.lingala.zip4j.exception.ZipException("压缩文件条目路径不合法: " + entryName);
                }
            }
        }

        zFile.extractAll(unzipDir); //将文件抽出到解压目录(解压)
    }


}
