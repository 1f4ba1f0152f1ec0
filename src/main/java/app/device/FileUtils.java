package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
	
	
	/**
	 * 确保一个路径为文件或文件夹的路径，如果文件夹／文件的父目录不存在，创建父目录（并在其中创建.nomedia）
	 * 
	 * @param file 要确保存在的路径
	 * @param isDir 是否是文件夹
	 */
	public static File ensureFile(File file,boolean isDir){
		if(file==null)return null;
		if(isDir){
			file.mkdirs();
		}else{
			// Only a missing parent is created, and only then is an empty .nomedia added to it;
			// directories passed with isDir true get mkdirs alone.
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
				File nomedia = new File(file.getParentFile(),".nomedia");
				if(!nomedia.exists()){
					try {
						nomedia.createNewFile();
					} catch (IOException e) {
					}
				}
				// Only in this branch is the File rebuilt from its absolute path; in every other
				// case the caller's object comes back unchanged.
				file = new File(file.getAbsolutePath());
			}
		}
		return file;
	}
	
	/**
	 * Runs without a context, so any path starting with "asset" gives false.
	 */
	public static boolean exists(String path){
		return exists2(null,path);
	}
	
	public static boolean exists2(Context context,String path){
		if(TextUtils.isEmpty(path))return false;
		// Plain paths go through hasContent, so an existing but empty file counts as absent and is
		// deleted as a side effect.
		if(!path.startsWith("asset"))
			return hasContent(new File(path));
		boolean ret = false;
		path = path.replaceFirst("assets://", "").replaceFirst("asset://", "");
		if(context!=null){
			InputStream cstream = null;
			try {
				cstream = context.getAssets().open(path);
			} catch (Exception e) {
				ret = false;
			} finally{
				// Set after the catch, so the result is true only when open returned a stream; a
				// missing asset throws and leaves cstream null.
				ret = cstream!=null;
				if(cstream!=null)try {
					cstream.close();
				} catch (Exception e2) {
				}
			}
		}
		return ret;
	}
	
	public static String readString(String path){
		return readText(null, path);
	}

	/**
	 * 判断一个文件是否存在且不为空，空文件会被删除
	 * 
	 * @param file 要判断的文件路径
	 */
	public static boolean hasContent(File file){
		if(file!=null && file.exists()){
			// Deleting a zero-length file here makes later checks and reads treat it as never
			// written.
			if(file.length() > 0)return true;
			else file.delete();
		}
		return false;
	}
	
	/**
	 * 从一个指定的文件读入文字
	 */
	public static String readText(File file){
		// An empty file gives null, the same as a missing one, rather than an empty string.
		if(file!=null && file.exists() && file.length()!=0)
			try {
				return streamToString(new FileInputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 从一个指定路径/或一个asset文件读入文字
	 * 
	 * @param context 可以为null,若为null，asset文件不可读
	 */
	public static String readText(Context context,String path){
		if(TextUtils.isEmpty(path))return null;
		// With a null context an asset path falls through to the file branch and is read as a
		// literal file name.
		if(path.toLowerCase().startsWith("asset://".toLowerCase()) && context!=null){
			try {
				return streamToString(context.getAssets().open(path.replace("asset://", "")));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			return readText(new File(path));
		}
		return null;
	}
	
	public static boolean writeTextToPath(String text,String path){
		if(TextUtils.isEmpty(path))return false;
		return writeText(text,new File(path));
	}
	
	/**
	 * 以UTF-8读取流中的全部文字，读完后关闭流
	 */
	private static String streamToString(InputStream stream) {
		if(stream == null)
			return null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;
		try {
			reader = new InputStreamReader(stream, "UTF-8");
			bufferedReader = new BufferedReader(reader);
			StringBuffer b = new StringBuffer();
			final String lineTag = "\n";
			// Each line gets "\n" and the result is trimmed, so " a\r\nb\r\n" becomes "a\nb": CRLF
			// endings turn into LF and outer blanks and blank lines are dropped.
			while (true) {
				String line = bufferedReader.readLine();
				if (line == null)
					break;
				b.append(line).append(lineTag);
			}
			reader.close();
			bufferedReader.close();
			return b.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on both the normal and the failure path; any exception while reading makes the
			// method return null.
			try{
				if(bufferedReader!=null)bufferedReader.close();
				if(reader!=null)reader.close();
				if(stream!=null)stream.close();
			}catch(IOException e){}
		}
		return null;
	}
	
	/**
	 * 解压指定文件
	 * 
	 * @param srcFile file path
	 * @return 将返回解压后整个文件夹的位置
	 * @throws IOException 
	 */
	@SuppressLint("NewApi")
	public static String unzipPath(String srcFile,String toDir) throws IOException{
		// Only absolute source paths are accepted; an empty or relative toDir becomes null, which
		// makes unzip extract next to the archive.
		if(TextUtils.isEmpty(srcFile))return null;
		if(!srcFile.startsWith("/"))return null;
		return unzip(new File(srcFile),TextUtils.isEmpty(toDir)?null:(toDir.startsWith("/")?new File(toDir):null));
	}
	
	/**
	 * 复制文件
	 * @param src 源文件
	 * @param toFile 目标文件
	 * @param listener 进度监听器，如果不需要进度提示，listener可以为null
	 */
	public static void copyFile(final File src,final File toFile,ProgressListener listener){
		// Does nothing when the source is missing; the target is overwritten, and a missing target
		// folder ends in onError through the IOException.
		if(src!=null && toFile!=null && src.exists()){
			final boolean hasListener = listener != null;
			try {
				FileInputStream fosfrom = new FileInputStream(src);
				FileOutputStream fosto = new FileOutputStream(toFile);
				byte bt[] = new byte[1024*4];
				int c;
				boolean cancelled = false;
				if(hasListener)
					listener.onProgress(0, 1000);
				// The total comes from available(), used here as the byte count of the file.
				long flen = fosfrom.available(),totalRead = 0;
				while ((c = fosfrom.read(bt)) != -1) {
					fosto.write(bt, 0, c);
					if(!hasListener)continue;
					totalRead += c;
					// Progress is in thousandths: 4096 of 10000 bytes gives 409. With a threshold
					// under 3 nearly every chunk reports, and 1000 itself is sent once after the
					// loop.
					int percent = (int)(((float)totalRead+0.0f)/flen*1000f);
					if(percent>(0 + Math.random()*3) && percent < 1000){
						// A true return from the listener stops the copy, and the partly written
						// target is then removed.
						if(listener.onProgress(percent,1000)){
							cancelled = true;
							break;
						}
					}
				}
				if(cancelled){
					deleteRecursively(toFile);
				}else if(hasListener)listener.onProgress(1000, 1000);
				fosfrom.close();
				fosto.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A read or write failure calls onError and never sends the final 1000.
				if(hasListener)listener.onError();
			}
		}
	}
	
	/**
	 * 解压指定的文件到指定目录
	 * @return 将返回解压后整个文件夹的位置
	 * @throws IOException
	 */
	public static String unzip(File zipName,File toDir)throws IOException{
		String rt;
		File dir;
		rt = null;
		OutputStream os = null;
		InputStream is = null;
		ZipFile zipFile = null;
		// Without toDir the archive path minus its extension is used, so /sdcard/pack.zip extracts
		// into /sdcard/pack.
		if(toDir==null){
			String nameNoExt = zipName.getAbsolutePath();
			nameNoExt = nameNoExt.substring(0,nameNoExt.lastIndexOf("."));
			dir = new File(nameNoExt);
		}else{
			dir = toDir;
		}
		try{
			zipFile = new ZipFile(zipName);
			Enumeration<?> e = zipFile.entries();
			if(e!=null){
				ArrayList<String> pathList = new ArrayList<String>();
				// Entries whose lowercased path contains "_macosx" are still extracted but left
				// out of the folder search below.
				String apple = "_MACOSX".toLowerCase();
				while (e.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					File fe =new File(dir, entry.getName());
					// Canonical paths resolve names like "../x": with dir /sdcard/pack that entry
					// becomes /sdcard/x, and the whole extraction stops with an IOException before
					// writing it.
					if(!isWithinDir(dir, fe))
						throw new IOException("Zip entry outside target directory: " + entry.getName());
					if(entry.isDirectory()){
						ensureFile(fe, true);
					}else{
						// ensureFile creates the entry's missing parent folders, since a file
						// entry can come without a directory entry before it.
						File f = ensureFile(fe ,false);
						os = new BufferedOutputStream(new FileOutputStream(f));
						is =  zipFile.getInputStream(entry);
						byte[] buffer = new byte[4096];
						int bytes;
						while (true) {
							bytes = is.read(buffer, 0, 4096);
							if (bytes < 0)
								break;
							os.write(buffer, 0, bytes);
						}
						os.flush();
						os.close();
						is.close();
						is = null;
						String p2;
						// 过滤无效项
						if(!fe.getAbsolutePath().toLowerCase().contains(apple)){
							// Each distinct parent folder is recorded once with a trailing slash,
							// for example /sdcard/pack/res/.
							p2 = f.getParent()+"/";
							if(!pathList.contains(p2))
								pathList.add(p2);
							
						}
						// Clearing both streams after each entry leaves the finally block to close
						// only a pair left open by a failure mid-copy.
						os = null;
					}
				}
				int pathSize;
				// For several folders the result is their longest common substring:
				// "/sdcard/pack/res/" and "/sdcard/pack/img/" give "/sdcard/pack/".
				if((pathSize = pathList.size())>=2){
					String res = pathList.get(0);
					for(int i=1;i<pathSize;i++)
						res = commonSubstring(res, pathList.get(i));
					if(!TextUtils.isEmpty(res))
						rt = res;
				}else if(pathSize==1){
					rt = pathList.get(0);
				}
				if(!TextUtils.isEmpty(rt)){
					File rtFile = new File(rt);
					// A common substring can end mid-name: "/p/img1/" and "/p/img2/" give
					// "/p/img", and if that is no directory, "/p/" is returned instead.
					if(!rtFile.isDirectory())
						rt = rtFile.getParent()+"/";
				}
				pathList.clear();
			}
		}finally{
			try{
				if(is!=null)is.close();
				if(os!=null)os.close();
			}finally{
				// The zip file is closed even when closing a stream throws.
				if(zipFile!=null)zipFile.close();
			}
		}
		// When no file outside _MACOSX folders was found, the target folder itself is returned,
		// without a trailing slash.
		return TextUtils.isEmpty(rt)?dir.getAbsolutePath():rt;
	}
	
	private static boolean isWithinDir(File dir, File file) throws IOException{
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The added separator keeps a sibling such as /sdcard/pack2 from matching the base
		// /sdcard/pack.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	public static String commonSubstring(String a,String b){
		String max = a.length()>=b.length() ? a:b;
		String min = a.length()>=b.length() ? b:a;
		String tmp = "";
		int ml = min.length();
		int len=0,cLen =0;
		// Tries every substring of the shorter string against the longer one; the strict > keeps
		// the first of equally long matches, and an empty input gives "".
		for(int i=0;i<ml;i++){
			for(int j=i+1;j<=ml;j++){
				if(max.contains(min.substring(i, j))){
					cLen = (j-i);
					if(cLen > len){
						len = cLen;
						tmp = min.substring(i, j);
					}
				}
			}
		}
		return tmp;
	}

	/**
	 * 删除所有文件路径,如果path为文件夹，将所有的文件（夹）连同自己删除掉
	 */
	public static void deleteRecursively(File path){
		if(path!=null && path.exists())try {
			String[] names;
			// Files and empty folders are deleted at once; a folder with contents has its children
			// removed first, because File.delete fails on a non-empty directory.
			if(path.isFile() || ((names = path.list())!=null && names.length==0)){
				path.delete();
			}else{
				File[] files = path.listFiles();
				if(files!=null && path.length() > 0){
					for(File f : files){
						deleteRecursively(f);
					}
				}
				path.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deletePath(String path){
		if(TextUtils.isEmpty(path))return;
		deleteRecursively(new File(path));
	}

	/**
	 * 将一个文本写入一个文件 
	 */
	public static boolean writeText(String text,File f){
		// Replaces the whole file with the UTF-8 bytes; the parent folder is not created, so a
		// missing one returns false.
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(f);
			fos.write(text.getBytes("UTF-8"));
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Both copy methods report progress on a scale of 0 to 1000 through this interface.
	 */
	public static interface ProgressListener{
		public void onError();

		/**
		 * 
		 * @param progress 当前的进度
		 * @param total 进度总值
		 * @return 如果要中断，返回true
		 */
		public boolean onProgress(int progress,int total);
	}
	
	public static void copyFileAsync(final File src,final File toFile,final ProgressListener listener){
		// Returns at once, with no listener call, when the source is missing.
		if(src==null || toFile==null || !src.exists())return;
		TaskExecutor.executeSecondary(new TaskExecutor.BackgroundTask() {
			
			// These fields are shared by the background copy loop and the callbacks that run on
			// the main thread.
			boolean hasListener = listener != null;
			int lastPercent = 0;
			boolean cancelled = false;
			boolean failed = false;
			@Override
			public void onProgressUpdate(int progress) {
				// Runs on the main thread; a true return only sets cancelled, which the loop
				// checks after a later postProgress, so a few more chunks can be written first.
				if(hasListener && listener.onProgress(progress, 1000))
					cancelled = true;
			}

			@Override
			public void onPreExecute() {
				if(hasListener)
					listener.onProgress(0, 1000);
			}

			@SuppressWarnings("resource")
			@Override
			public void doInBackground() {
				try {
					FileInputStream fosfrom = new FileInputStream(src);
					FileOutputStream fosto = new FileOutputStream(toFile);
					byte bt[] = new byte[1024*4];
					int c;
					long flen = fosfrom.available(),totalRead = 0;
					int prevPercent = 0;
					while ((c = fosfrom.read(bt)) != -1) {
						fosto.write(bt, 0, c);
						if(!hasListener)continue;
						totalRead += c;
						lastPercent = (int)(((float)totalRead+0.0f)/flen*1000f);
						// Reports only when progress has grown past the last report by a random 0
						// to 3 thousandths: after 409 the next report needs at least 410 and at
						// most 412.
						if(lastPercent>(prevPercent + Math.random()*3) && lastPercent < 1000){
							prevPercent = lastPercent;
							postProgress(lastPercent);
							if(cancelled)break;
						}
					}
					fosfrom.close();
					fosto.close();
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
			}
			
			@Override
			public void onPostExecute() {
				// Failure takes precedence over cancellation; on cancel the partial target is
				// deleted on the main thread and no final 1000 is sent.
				if(failed){
					if(hasListener)listener.onError();
				}else if(cancelled)
					deleteRecursively(toFile);
				else if(hasListener)
					listener.onProgress(1000, 1000);
			}
			
		});
	}
}
