/*
 * Builds file paths and reads and writes small app files, picking the external storage root when
 * media is mounted and the app's files directory otherwise. Static methods each handle one file:
 * an asset copied out for sharing, screenshot paths under com.next.second.data/xiangce/, and
 * Gson-encoded match conditions, daily direct-video count and personal info kept in the directory
 * from StrUtil.getCameraPhotoDir. The instance methods read_data, write_data and delete_file take
 * a slash path such as the log constants and share one mapping of it to a file. Exceptions are
 * printed and swallowed, so failures show only as an empty string, null, 0, an empty list or a
 * missing file.
 */
package com.velnonor.cbt.util;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.velnonor.cbt.entitys.DirectVdoLimitInfo;
import com.velnonor.cbt.entitys.MatchCondInfo;
import com.velnonor.cbt.entitys.MyInfoVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtil
{
	 // 异常日志
	 public static final String exceptionLogFilePath = "/com.next.second.data/log/r_exception.log";

	 // 播放日志
	 public static final String playLogFilePath = "/com.next.second.data/log/r_play.log";

	 // 用户标识
	 public static final String userIdentityFilePath = "/com.next.second.data/log/user_identity.info";

	/**
	 * Only the instance methods use it, to reach the app's files directory when external storage
	 * is not mounted; those methods are synchronized on this object, so calls made through
	 * separate FileUtil instances are not serialised against each other.
	 */
	private Context context;

	public FileUtil(Context context)
	{
		this.context = context;
	}

	/**
	 * 获取匹配分享的图片地址（将项目Assets/目录下的图片（Match.png）copy到机器上）
	 * */
	public static String getMatchShareImgPath(Context ctx)
	{
		// Stays empty only if an exception comes before the path is built; once retVal is set the
		// path is returned even if the copy below fails.
		String retVal = "";

		try
		{
			// 获取配置文件名称
			String fileName = "Match.png";

			// 指定生成到指定目录
			String save_dir = "/com.next.second.data/";

			// 读取assets里的文件
			InputStream input_s = ctx.getAssets().open(fileName);

			// 读文件到内存
			byte data_buffer1[];
			try
			{
				// The buffer is sized from available() and one read fills it, so the whole asset
				// is held in memory before the target file is touched.
				data_buffer1 = new byte[input_s.available()];
				input_s.read(data_buffer1);
			} finally
			{
				input_s.close();
			}

			// 保存内存到文件
			String saveAbsPath = "";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File sdCardDir = Environment.getExternalStorageDirectory();
				// For example, a mounted root of /storage/x yields
				// /storage/x/com.next.second.data/Match.png.
				saveAbsPath = sdCardDir.getCanonicalPath() + save_dir + fileName;
			} else
			{
				saveAbsPath = ctx.getFilesDir().getAbsolutePath() + save_dir + fileName;
			}

			retVal = saveAbsPath;

			// 源文件夹不存在
			File targetDir = new File(saveAbsPath.substring(0, saveAbsPath.lastIndexOf("/")));
			if (!targetDir.exists())
			{
				targetDir.mkdirs();
			}

			// 新建目标文件
			File targetFile = new File(saveAbsPath);
			if (targetFile.exists())
			{
				targetFile.delete();
			}
			targetFile.createNewFile();

			// 将data_buffer1的内容写入到目标文件中
			FileOutputStream file_out_s = new FileOutputStream(targetFile);
			try
			{
				file_out_s.write(data_buffer1);
				file_out_s.flush();
			} finally
			{
				file_out_s.close();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * 生成远端截图文件路径
	 * 
	 * @param cleanOldFile
	 *            是否删除已存在的同名文件，true：删除已存在的同名文件；false：不删除
	 * */
	public static String heChengJieTu_remote(Context ctx, boolean cleanOldFile)
	{
		// Stays null if resolving the storage root throws, and the caller then gets null.
		String filePath = null;

		try
		{

			// 判断SD卡位置（内存还是内部存储器）
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				filePath = Environment.getExternalStorageDirectory().getCanonicalPath();
			} else
			{
				filePath = ctx.getFilesDir().getAbsolutePath();
			}

			// 拼接文件路径公共前缀
			filePath = filePath + "/com.next.second.data/" + "xiangce/";
			File dirFile = new File(filePath);
			if (!dirFile.exists())
			{
				dirFile.mkdirs();
			}

			// 拼接文件路径
			filePath = filePath + "remote_vdo" + ".jpg";
			// With cleanOldFile true the caller gets a new empty file at the path; with false only
			// the directory is ensured and any earlier remote_vdo.jpg is left in place.
			if (cleanOldFile)
			{
				File targetFile = new File(filePath);
				if (targetFile.exists())
				{
					targetFile.delete();
				}
				targetFile.createNewFile();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return filePath;
	}

	/**
	 * 生成本地截图文件路径
	 * 
	 * @param cleanOldFile
	 *            是否删除已存在的同名文件，true：删除已存在的同名文件；false：不删除
	 * */
	public static String heChengJieTu_locale(Context ctx, boolean cleanOldFile)
	{
		String filePath = null;

		try
		{

			// 判断SD卡位置（内存还是内部存储器）
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				filePath = Environment.getExternalStorageDirectory().getCanonicalPath();
			} else
			{
				filePath = ctx.getFilesDir().getAbsolutePath();
			}

			// 拼接文件路径公共前缀
			filePath = filePath + "/com.next.second.data/" + "xiangce/";
			File dirFile = new File(filePath);
			if (!dirFile.exists())
			{
				dirFile.mkdirs();
			}

			// 拼接文件路径
			filePath = filePath + "locale_vdo" + ".jpg";
			// Same scheme as heChengJieTu_remote with the fixed name locale_vdo.jpg, so each call
			// with true discards the previous local snapshot.
			if (cleanOldFile)
			{
				File targetFile = new File(filePath);
				if (targetFile.exists())
				{
					targetFile.delete();
				}
				targetFile.createNewFile();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return filePath;
	}

	/**
	 * 操作端预览图片
	 * 
	 * @param cleanOldFile
	 *            是否删除已存在的同名文件，true：删除已存在的同名文件；false：不删除
	 * */
	public static String heChengJieTu_opPannel(Context ctx, boolean cleanOldFile)
	{
		String filePath = null;

		try
		{

			// 判断SD卡位置（内存还是内部存储器）
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				filePath = Environment.getExternalStorageDirectory().getCanonicalPath();
			} else
			{
				filePath = ctx.getFilesDir().getAbsolutePath();
			}

			// 拼接文件路径公共前缀
			filePath = filePath + "/com.next.second.data/" + "xiangce/";
			File dirFile = new File(filePath);
			if (!dirFile.exists())
			{
				dirFile.mkdirs();
			}

			// 拼接文件路径
			filePath = filePath + "op_pannel" + ".jpg";
			// Same scheme again with the fixed name op_pannel.jpg.
			if (cleanOldFile)
			{
				File targetFile = new File(filePath);
				if (targetFile.exists())
				{
					targetFile.delete();
				}
				targetFile.createNewFile();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return filePath;
	}

	/**
	 * 获取截图保存路径
	 * */
	public static String jieTuPath(Context ctx)
	{
		String filePath = null;

		try
		{
			// 判断SD卡位置（内存还是内部存储器）
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				filePath = Environment.getExternalStorageDirectory().getCanonicalPath();
			} else
			{
				filePath = ctx.getFilesDir().getAbsolutePath();
			}

			// 拼接文件路径公共前缀
			filePath = filePath + "/com.next.second.data/" + "xiangce/";
			File dirFile = new File(filePath);
			if (!dirFile.exists())
			{
				dirFile.mkdirs();
			}

			// 拼接文件路径（随机文件名）
			filePath = filePath + StrUtil.genRandomStr(11) + ".jpg";
			File targetFile = new File(filePath);
			if (targetFile.exists())
			{
				targetFile.delete();
			}
			targetFile.createNewFile();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return filePath;
	}

	/**
	 * 获取匹配参数
	 * */
	public static MatchCondInfo getCondInfo(Context cxt)
	{
		MatchCondInfo retVal = null;

		try
		{
			Gson gson = new Gson();

			// 路径
			String cond_dir = StrUtil.getCameraPhotoDir(cxt);
			String cond_file_name = "match_cond_info.match";
			File f = new File(cond_dir, cond_file_name);
			// When no file exists, a record with three zero values and the device identifiers from
			// UserIdentityUtil is built, saved and returned; later calls return whatever the file
			// holds.
			if (!f.exists())
			{
				retVal = new MatchCondInfo(0, 0, 0);
				retVal.setAndroid_id(UserIdentityUtil.getAndroidId(cxt));
				retVal.setImei(UserIdentityUtil.getIMEI(cxt));
				retVal.setImsi(UserIdentityUtil.getIMSI(cxt));
				retVal.setMac_addr(UserIdentityUtil.getMacAddress(cxt));
				retVal.setSim_sn(UserIdentityUtil.getSIMsn(cxt));
				saveCondInfo(gson.toJson(retVal), cond_dir, cond_file_name);

			} else
			{
				FileInputStream f_in_s = new FileInputStream(f);
				// available() sizes the buffer and a single read fills it; a read or parse failure
				// leaves retVal null.
				byte[] data = new byte[f_in_s.available()];
				f_in_s.read(data);
				f_in_s.close();
				retVal = gson.fromJson(new String(data), MatchCondInfo.class);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * 持久化匹配参数
	 * */
	public static void saveCondInfo(String jsonStr, String dir, String fileName)
	{
		// A null or empty jsonStr writes nothing and leaves any existing file as it was.
		try
		{
			// 参数不为空
			if (!StrUtil.isEmpty(jsonStr))
			{
				// 确保目录存在
				File dirFile = new File(dir);
				if (!dirFile.exists())
				{
					dirFile.mkdirs();
				}

				// dir must end in a separator because none is inserted: dir /a/b/ with x.match
				// gives /a/b/x.match, while /a/b gives /a/bx.match.
				File targetFile = new File(dir + fileName);

				if (targetFile.exists())
				{
					targetFile.delete();
				}
				targetFile.createNewFile();

				FileOutputStream f_out_s = new FileOutputStream(targetFile);
				f_out_s.write(jsonStr.getBytes());
				f_out_s.flush();
				f_out_s.close();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取今天已经进入点对点视频的次数
	 * */
	public static int getDirectCount(Context cxt)
	{
		// Stays 0 when the file is missing, which surfaces as a caught exception, or cannot be
		// parsed.
		int retVal = 0;
		Gson gson = new Gson();

		try
		{
			String directInfoFilePath = StrUtil.getCameraPhotoDir(cxt) + "direct_vdo_info.match";
			FileInputStream f_in_s = new FileInputStream(directInfoFilePath);
			byte[] data = new byte[f_in_s.available()];
			f_in_s.read(data);
			f_in_s.close();

			DirectVdoLimitInfo jsonObj = gson.fromJson(new String(data), DirectVdoLimitInfo.class);
			if (jsonObj != null)
			{
				// Days are compared as strings formatted by PubConst.sdf_YMD1, so the stored time
				// of day does not matter. If the stored day is today its count is returned, for
				// example 3; otherwise the file is rewritten as today with count 0 and 0 is
				// returned.
				String oldDate = PubConst.sdf_YMD1.format(jsonObj.getToday());
				String newDate = PubConst.sdf_YMD1.format(new Date());

				if (oldDate.equals(newDate))
				{
					retVal = jsonObj.getDirectVdoCount();
				} else
				{
					setDirectCount(gson.toJson(new DirectVdoLimitInfo(new Date(), 0)), cxt);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * 更新今天点对点的视频聊天次数
	 * 
	 * */
	public static void setDirectCount(String jsonStr, Context cxt)
	{
		try
		{
			// Stores the JSON exactly as given and replaces any old file; the count itself is not
			// computed or incremented here.
			String dir = StrUtil.getCameraPhotoDir(cxt);
			String fileName = "direct_vdo_info.match";

			// 参数不为空
			if (!StrUtil.isEmpty(jsonStr))
			{
				// 确保目录存在
				File dirFile = new File(dir);
				if (!dirFile.exists())
				{
					dirFile.mkdirs();
				}

				File targetFile = new File(dir + fileName);

				if (targetFile.exists())
				{
					targetFile.delete();
				}
				targetFile.createNewFile();

				FileOutputStream f_out_s = new FileOutputStream(targetFile);
				f_out_s.write(jsonStr.getBytes());
				f_out_s.flush();
				f_out_s.close();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取我的个人信息
	 * */
	public static MyInfoVo getMyInfo(Context cxt)
	{
		// Stays null when match_my_info.match is missing or not valid JSON for MyInfoVo.
		MyInfoVo retVal = null;

		try
		{
			String myInfoFilePath = StrUtil.getCameraPhotoDir(cxt) + "match_my_info.match";
			FileInputStream f_in_s = new FileInputStream(myInfoFilePath);
			byte[] data = new byte[f_in_s.available()];
			f_in_s.read(data);
			f_in_s.close();

			// 解析个人信息
			retVal = new Gson().fromJson(new String(data), MyInfoVo.class);

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * 持久化个人信息
	 * */
	public static void saveMyInfo(String jsonStr, String dir, String fileName)
	{
		try
		{
			// 个人信息不为空
			if (!StrUtil.isEmpty(jsonStr))
			{
				// 将头像路径和字节数组置为空
				Gson gson = new Gson();
				// The JSON is parsed and re-encoded so the head path and head byte array are
				// dropped before saving; getMyInfo therefore returns them as null when the file
				// came from here.
				MyInfoVo myInfoVo = gson.fromJson(jsonStr, MyInfoVo.class);
				myInfoVo.setHead_path(null);
				myInfoVo.setHead_byte_arr(null);
				String myInfoJson = gson.toJson(myInfoVo);

				// 确保目录存在
				File dirFile = new File(dir);
				if (!dirFile.exists())
				{
					dirFile.mkdirs();
				}

				File targetFile = new File(dir + fileName);

				if (targetFile.exists())
				{
					targetFile.delete();
				}
				targetFile.createNewFile();

				FileOutputStream f_out_s = new FileOutputStream(targetFile);
				f_out_s.write(myInfoJson.getBytes());
				f_out_s.flush();
				f_out_s.close();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 持久化伙伴头像
	 * */
	public static void saveHuobanHead(byte[] headByteArr, String dir, String fileName)
	{
		try
		{
			// 头像不为空
			if (headByteArr != null && headByteArr.length > 0)
			{

				// 确保目录存在
				File dirFile = new File(dir);
				if (!dirFile.exists())
				{
					dirFile.mkdirs();
				}

				File targetFile = new File(dir + fileName);

				// 伙伴头像路径
				if (targetFile.exists())
				{
					targetFile.delete();
				}
				targetFile.createNewFile();

				FileOutputStream f_out_s = new FileOutputStream(targetFile);
				f_out_s.write(headByteArr);
				f_out_s.flush();
				f_out_s.close();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片数据到文件
	 * */
	public static void saveFakeVdo(byte[] dataByteArr, String dir, String fileName)
	{
		try
		{
			// 数据不为空
			if (dataByteArr != null && dataByteArr.length > 0)
			{

				// 确保目录存在
				File dirFile = new File(dir);
				if (!dirFile.exists())
				{
					dirFile.mkdirs();
				}

				File targetFile = new File(dir + fileName);

				// 删除已存在的同名文件
				if (targetFile.exists())
				{
					targetFile.delete();
				}
				targetFile.createNewFile();

				FileOutputStream f_out_s = new FileOutputStream(targetFile);
				f_out_s.write(dataByteArr);
				f_out_s.flush();
				f_out_s.close();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 读取文件并返回文本行的list
	public synchronized List<String> read_data(String filePath)
	{

		// Returned empty at once for a missing file, and holding whatever was read before any
		// later failure.
		List<String> returnVal = new ArrayList<String>();
		FileInputStream fis = null;

		try
		{

			// 判断SD卡位置（内存还是内部存储器）
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File sdCardDir = Environment.getExternalStorageDirectory();
				String targetFilePath = sdCardDir.getCanonicalPath() + filePath;

				File targetFile = new File(targetFilePath);
				if (!targetFile.exists())
				{
					return returnVal;
				}

				fis = new FileInputStream(targetFilePath);

			} else
			{

				// 将中间的/转换成.
				String fileName = filePath.substring(1, filePath.length()).replaceAll("/", ".");
				String appFilePath = this.context.getFilesDir().getAbsolutePath();
				String targetFilePath = appFilePath + "/" + fileName;

				// 如果目标文件不存在
				File targetFile = new File(targetFilePath);
				if (!targetFile.exists())
				{
					return returnVal;
				}

				fis = this.context.openFileInput(fileName);
			}

			// 接收到的内容不为空
			if (fis != null)
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String line = "";
				while (true)
				{
					line = br.readLine();
					// 文件是否已经结束
					if (line == null)
					{
						br.close();
						break;
					}

					// Lines are trimmed before the checks, so indented // lines and
					// whitespace-only lines are skipped as well.
					line = line.trim();
					// 判断该行是否为注释（//）开始
					if (!StrUtil.isEmpty(line) && !line.startsWith("//"))
					{
						returnVal.add(line);
					}
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// Closing again here covers the paths where an exception stops the loop before
			// br.close() runs.
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return returnVal;
	}

	// 创建文件并写入文本内容
	public synchronized void write_data(String filePath, String content)
	{

		try
		{
			// 判断SD卡位置（内存还是内部存储器）
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File sdCardDir = Environment.getExternalStorageDirectory();
				File targetFile = new File(sdCardDir.getCanonicalPath() + filePath);
				// A missing file gets its parent directories and an empty file, so the first write
				// to a new log path succeeds.
				if (!targetFile.exists())
				{
					// 新建文件夹
					String tmpStr_path = targetFile.getAbsolutePath();
					File tmpDir = new File(tmpStr_path.substring(0, tmpStr_path.lastIndexOf("/")));
					tmpDir.mkdirs();

					// 新建文件
					targetFile.createNewFile();
				}

				RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
				try
				{
					// Seeking to the end appends the raw bytes with no line break added, while the
					// private-storage branch below ends each write with println's separator;
					// read_data splits entries written here only if the content carries its own
					// newlines.
					raf.seek(targetFile.length());
					raf.write(content.getBytes());
				} finally
				{
					raf.close();
				}

			} else
			{

				// 将中间的/转换成.
				String fileName = filePath.substring(1, filePath.length()).replaceAll("/", ".");
				String appFilePath = this.context.getFilesDir().getAbsolutePath();
				String targetFilePath = appFilePath + "/" + fileName;

				File targetFile = new File(targetFilePath);
				if (!targetFile.exists())
				{
					// 如果目标文件不存在，自动创建文件夹，创建文件
					new File(targetFilePath.substring(0, targetFilePath.lastIndexOf("/"))).mkdirs();
					targetFile.createNewFile();
				}

				// MODE_APPEND keeps earlier entries instead of truncating the file.
				FileOutputStream fos = this.context.openFileOutput(fileName, Context.MODE_APPEND);
				PrintStream ps = new PrintStream(fos);
				ps.println(content);
				ps.flush();
				ps.close();
				fos.flush();
				fos.close();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 删除文件
	public synchronized void delete_file(String filePath)
	{

		try
		{
			// 判断SD卡位置（内存还是内部存储器）
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File sdCardDir = Environment.getExternalStorageDirectory();
				File targetFile = new File(sdCardDir.getCanonicalPath() + filePath);
				if (targetFile.exists())
				{
					targetFile.delete();
				}

			} else
			{

				// 将中间的/转换成.
				String fileName = filePath.substring(1, filePath.length()).replaceAll("/", ".");
				String appFilePath = this.context.getFilesDir().getAbsolutePath();
				String targetFilePath = appFilePath + "/" + fileName;

				// 如果目标文件存在则删除
				File targetFile = new File(targetFilePath);
				if (targetFile.exists())
				{
					targetFile.delete();
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
