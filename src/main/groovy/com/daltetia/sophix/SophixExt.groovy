/*
 * Holds the sophix block's settings: patch tool and apk paths, plus cold-fix, resource and so
 * flags.
 */
package com.daltetia.sophix

class SophixExt {
    //补丁工具路径
    String patchTool
    //基线包路径
    String baseApkPath
    //补丁包输出路径
    String patchDirPath
    //是否强制冷启动修复，默认为true
    boolean isForceColdFix = true
    //是否忽略资源文件的修改，默认false
    boolean isIgnoreRes = false
    //是否忽略so文件的修改，默认false
    boolean isIgnoreSo = false
}
