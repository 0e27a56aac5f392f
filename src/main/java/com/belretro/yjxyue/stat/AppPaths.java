package com.belretro.yjxyue.stat;

import android.os.Environment;

import java.io.File;

/**任务描述：系统文件路径配置*/
public final class AppPaths {

	/** 媒体文件目录名 */
	public static final String[] MEDIA_DIRS = {
		"msg", 
		"pic", 
		"audio", 
		"video", 
	};

	/**
	 * 头像地址：/apps/yjx_chuan/{elderId}/{youngId}/face.png
	 * @param elderId 父母用户ID
	 * @param youngId 宝贝ID
	 * @return 头像地址
	 */
	public static String getFacePath(String elderId, String youngId) {
		//获取用户目录
		StringBuilder sb = new StringBuilder(getUserDirPath(elderId, youngId));
		//添加文件名
		sb.append("face.png");
		//返回头像地址
		return sb.toString();
	}

	/**
	 * 在已存在的目录下创建.nomedia文件
	 * @param path 目录路径
	 */
		private static void createNoMediaFile(String path) {
			// Any failure here is printed and swallowed, so a missing .nomedia file never stops
			// the caller from getting its path.
			try {
			File f = new File(path);
			if (f.exists() && f.isDirectory()) {
				// The path must already end with a separator, so the file lands inside the
				// directory: "/sdcard/belretro/yjxyue/" gives "/sdcard/belretro/yjxyue/.nomedia".
				path = path + ".nomedia";
				File nomedia = new File(path);
				if (!nomedia.exists()) {
					nomedia.createNewFile();
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	/**
	 * 用户所占用目录：/apps/yjx_chuan/{elderId}/{youngId}/
	 * @param elderId 父母用户ID
	 * @param youngId 宝贝ID
	 * @return 用户目录地址
	 */
	public static String getUserDirPath(String elderId, String youngId) {
		// /apps/yjx_chuan/{elderId}/{youngId}/
		return "/apps/yjx_chuan/" + elderId + "/" + youngId + "/";
	}

	/**
	 * root 目录/sdcard/belretro/yjxyue/
	 * @return 系统目录地址
	 */
	private static String getRootDir() {
		String externalStorage = null;
		File file = null;
		//储存状态
		String externalStorageState = Environment.getExternalStorageState();
		// When external storage is not mounted this returns null, and every public method built on
		// it then returns null too.
		if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			file = Environment.getExternalStorageDirectory();
		}
		if (null == file) {
			//返回路径
			return externalStorage;
		}
		//外部存储根路径
		externalStorage = file.getAbsolutePath();
		String rootDir = null;
		if (null != externalStorage) {
			//获取/sdcard/belretro/yjxyue/地址
			rootDir = new StringBuilder(externalStorage).append(File.separator).append("belretro").append(File.separator).append("yjxyue").append(File.separator).toString();
			//创建文件系统句柄
			file = new File(rootDir);
			// The .nomedia file is only written when this call creates the directory; a directory
			// that already exists is left as it is.
			if (false == file.exists()) {
				file.mkdirs();
				createNoMediaFile(rootDir);
			}
		}
		return rootDir;
	}

	/**
	 * child目录 e.g. /sdcard/belretro/yjxyue/xiaoming/
	 * @param childNickname 当前用户昵称
	 * @return 文件系统路径
	 */
	private static String getChildDir(String childNickname) {
		//获取系统存储路径
		String rootDir = getRootDir();
		//判断路径是否为null并加入nickname
		if (null == rootDir) {
			return null;
		}
		//继承sd路径
		StringBuilder sb = new StringBuilder(rootDir);
		//添加昵称目录
		sb.append(childNickname);
		//加入系统分隔符
		sb.append(File.separator);
		//目录不存在时创建
		File f = new File(sb.toString());
		// The result of mkdirs is not checked, so the returned path may point at a directory that
		// does not exist.
		if (!f.exists()) {
			f.mkdirs();
			createNoMediaFile(sb.toString());
		}

		//返回文件系统路径
		return sb.toString();
	}

	/**
	 * 安装包文件路径
	 * @return 系统路径
	 */
	public static String getApkPath() {
		//获取系统地址
		String rootDir = getRootDir();
		//判断系统地址是否为空
		if (rootDir == null) {
			return null;
		}
		//设置系统地址
		StringBuilder sb = new StringBuilder(rootDir);
		//添加文件名称
		sb.append("yjxyue.apk");
		return sb.toString();

	}

	/**
	 * 获取启动图路径
	 * @return 返回路径
	 */
	public static String getStartImagePath() {
		//获取系统地址
		String rootDir = getRootDir();
		//判断地址是否为空
		if (rootDir == null) {
			return null;
		}
		//更改地址路径
		StringBuilder sb = new StringBuilder(rootDir);
		//添加文件名称
		sb.append("start.png");
		//返回路径
		return sb.toString();
	}

	/**
	 * 头像文件路径： e.g. /sdcard/belretro/yjxyue/xiaoming/face.png
	 * @param childNickname 用户昵称
	 * @return 文件地址
	 */
	public static String getFacePngPath(String childNickname) {
		//获取文件路径
		String dir = getChildDir(childNickname);
		//判断文件路径
		if (null == dir) {
			return null;
		}
		//更改路径
		StringBuilder sb = new StringBuilder(dir);
		//添加文件名称
		sb.append("face.png");
		return sb.toString();
	}

	/**
	 * 留言文件路径 e.g. /sdcard/belretro/yjxyue/xiaoming/leaveWords/{fileName}.amr
	 * @param childNickname
	 * @param fileName
	 * @return
	 */
public static String getAmrPath(String childNickname, String fileName) {
	String path = getChildDir(childNickname);
	if (null == path) {
		return null;
	}
	StringBuilder	sb = new StringBuilder(path);
	
	sb.append("leaveWords");
	//获取路径地址；
	File f = new File(sb.toString());
	if (!f.exists()) {
		f.mkdirs();
		// The builder has no trailing separator yet, so one is added here for createNoMediaFile.
		createNoMediaFile(sb.toString() + File.separator);
	}
	//创建字符分隔；
	sb.append(File.separator);
	sb.append(fileName);
	sb.append(".amr");
	return sb.toString();
}

	/**
	 * /apps/yjx_chuan/{elderId}/{youngId}/leaveWords/{filename}
	 * @param elderId 父母ID
	 * @param youngId 宝贝ID
	 * @param fileName 文件名称
	 * @return 文件路径
	 */
	public static String getLeaveWordsPath(String elderId, String youngId, String fileName) {
		//获取用户路径文件
		StringBuilder sb = new StringBuilder(getUserDirPath(elderId, youngId));
		//添加leaveWords文件
		sb.append("leaveWords");
		//添加分隔符
		sb.append("/");
		//添加文件名称
		sb.append(fileName);

		//返回文件路径
		return sb.toString();
	}

	/**
	 * 云盘文件系统：可以转化为e.g. /sdcard/belretro/yjxyue/xiaoming/xxx.jpg
	 * @param secPath e.g. /pics/xxx.jpg
	 * @return 文件路径
	 */
	public static String getCloudFilePath(String secPath) {
		//获取根路径
		String rootDir = getRootDir();
		//判断根路径是否为空
		if (rootDir == null) {
			return null;
		}
		//设置根路径
		StringBuilder sb = new StringBuilder(rootDir);
		//转化为e.g. /sdcard/belretro/yjxyue/xiaoming/xxx.jpg
		sb.append(secPath.replaceFirst("/apps/yjx_chuan/", ""));
		//判断文件是否存在
		File f = new File(sb.toString()).getParentFile();
		// The parent directories are made before returning, so the caller can write the file at
		// once.
		if (!f.exists()) {
			f.mkdirs();
			createNoMediaFile(f.getPath() + File.separator);
		}
		return sb.toString();
	}

}
