/*
 * Keeps a list of TvInstalledApkInfo as one Java-serialized object in files under a multiscreen
 * folder on external storage. Reading goes through a stream that refuses any class outside the app
 * entity package, a fixed set of collection and boxed types, and one-dimensional primitive arrays.
 * Writing creates the folder and file if needed and overwrites the contents. insertData reads the
 * default record file, reorders it so the new app comes first, and writes it back. collectNewApps
 * compares records with the static tvApkList.
 */
package com.obdano.multiscreenHelper.app.util;

import android.os.Environment;

import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppRecordStore {

	/**
	 * 已经安装应用列表数据文件名
	 */
	public static final String RECODER_FILE_NAME = "recoderlist.txt";
	
	public static final String DIFER_FILE_NAME = "difer.txt";
	
	private static List<TvInstalledApkInfo> tvApkList = new ArrayList<TvInstalledApkInfo>();
	
	private static final String ENTITY_PACKAGE_PREFIX = "com.obdano.multiscreenHelper.app.entity.";
	
	private static final Set<String> RECORD_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.ArrayList", "java.util.LinkedList", "java.lang.String",
			"java.lang.Number", "java.lang.Integer", "java.lang.Long",
			"java.lang.Float", "java.lang.Double", "java.lang.Boolean"));
	
	/**
	 * Names of length two that start with '[' are the JVM descriptors of one-dimensional primitive
	 * arrays, such as "[I" for int[]. Object arrays have longer names and are refused.
	 */
	private static boolean isRecordClass(String name) {
		return name.startsWith(ENTITY_PACKAGE_PREFIX)
				|| RECORD_CLASSES.contains(name)
				|| (name.length() == 2 && name.charAt(0) == '[');
	}
	
	private static ObjectInputStream openRecordStream(File dataFile) throws IOException {
		return new ObjectInputStream(new FileInputStream(dataFile)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!isRecordClass(name)) {
					throw new InvalidClassException(name, "Unexpected class in record file");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * The parameter shadows the constant, so the same method reads either file. A missing file, a
	 * read error or a refused class (InvalidClassException is an IOException) all print a trace
	 * and return an empty list.
	 */
	public static List<TvInstalledApkInfo> readRecoderApp(String RECODER_FILE_NAME){
		
		List<TvInstalledApkInfo> recoderList = new ArrayList<TvInstalledApkInfo>();
		
	      File dataFile = new File(storageDir, RECODER_FILE_NAME);
	      
	      ObjectInputStream objectinputstream = null;
	      //如果存在
	      if (dataFile.exists()) {
	         try {
	             //实例化一个输入流对象,参数为文件对象
	             objectinputstream = openRecordStream(dataFile);
	             recoderList = (List<TvInstalledApkInfo>) objectinputstream.readObject();
	         } catch (IOException e) {
	             e.printStackTrace();
	         } catch (ClassNotFoundException e) {
	             e.printStackTrace();
	         } finally {
	             if (objectinputstream != null) {
	                 try {
	                     objectinputstream.close();
	                 } catch (IOException e) {
	                     e.printStackTrace();
	                 }
	             }
	         }
	      }
	        return recoderList;
	}
	
	private static String storageDir =  Environment.getExternalStorageDirectory().toString() + "/multiscreen";;
	
	/**
	 * FileOutputStream truncates an existing file, so the list replaces earlier contents. I/O
	 * errors are printed and swallowed, so callers cannot tell whether the write happened.
	 */
	public static void writeRecoderApp(List<TvInstalledApkInfo> recoderList, String RECODER_FILE_NAME){
		
		ObjectOutputStream objectoutputstream = null;
		File storageDirFile = new File(storageDir);
        if(!storageDirFile.exists()){
        	storageDirFile.mkdirs();
        }
	      //实例化一个文件对象
	      File dataFile = new File(storageDir, RECODER_FILE_NAME);
	        
	        //如果文件不存在
	        if (!dataFile.exists()) {
	         try {
	             //自动创建文件
				dataFile.createNewFile();
				
				
			} catch (IOException e2) {
				e2.printStackTrace();
			}
	        }
	        
	        try {
	         //实例化一个输出流对象,参数为文件对象
				objectoutputstream = new ObjectOutputStream(
					new FileOutputStream(dataFile));
			objectoutputstream.writeObject(recoderList);
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (objectoutputstream != null) {
				try {
					objectoutputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
         }
         }
       }
	
	/**
	 * Records with fewer than two entries are left unchanged and are not rewritten. Example:
	 * [A,B,C,D] with new X that matches nothing. The shift gives [X,A,B,D]. The growth step puts C
	 * back before the last entry, giving [X,A,B,C,D], so the last entry always stays last and the
	 * list grows up to 8.
	 */
	public static void insertData(TvInstalledApkInfo newApp){
		
		List<TvInstalledApkInfo> recoderList = new ArrayList<TvInstalledApkInfo>();
		String appPkg = newApp.getPkgname();
		
		recoderList = AppRecordStore.readRecoderApp(AppRecordStore.RECODER_FILE_NAME);
		int size = recoderList.size();
		
		
		
		if(size>=2){
			
			// This is the element at size-2 before any reordering. The growth step at the end
			// re-inserts it when no earlier entry matched.
			TvInstalledApkInfo app = recoderList.get(size-2);
			boolean moved = false;
			
			// Only indices below size-2 are searched, so a match among the last two entries is not
			// detected here.
			for(int i = 0; i < recoderList.size()-2; i++){
			
				String pkgNameRecoder = recoderList.get(i).getPkgname();
				
				// 推入的是否和记录中的包名相同
				if((appPkg != null) && (pkgNameRecoder != null) && appPkg.equals(pkgNameRecoder) ){
					
					// With a match, e.g. X's package equal to A's in [A,B,C,D], revertData gives
					// [B,C,A,D]. The shift below then overwrites it to [X,B,C,D], so the old copy
					// is dropped and nothing grows.
					revertData(recoderList,i);
					moved = true;
					break;
				}
			}
			
			for(int i = size - 2; i >= 0; i--){
				
				
				if(i==0){
					
					recoderList.set(0, newApp);
				}else{
					recoderList.set(i, recoderList.get(i-1));
					
				}
				
			}
			
			// Growth happens only when the list had fewer than 8 entries, no earlier entry
			// matched, and the new package differs from the saved size-2 entry.
			if(size<8 && !moved && !newApp.getPkgname().equals(app.getPkgname())){
			
				TvInstalledApkInfo spare = recoderList.get(size-1);
				recoderList.set(size-1, app);
				recoderList.add(spare);
			}
			AppRecordStore.writeRecoderApp(recoderList ,AppRecordStore.RECODER_FILE_NAME);
		
		}
		
	}
	
	/**
	 * Moves the element at index to position size-2, shifting the elements between one place left.
	 * The last element stays where it is. Example: [A,B,C,D] with index 1 becomes [A,C,B,D].
	 */
	public static void revertData(List<TvInstalledApkInfo> recoderList, int index){
		
		
		TvInstalledApkInfo samePkgApp = recoderList.get(index);
		for(int i = index; i < recoderList.size()-1; i++){
		
			recoderList.set(i, recoderList.get(i+1));
			
		}
		
		recoderList.set(recoderList.size()-2, samePkgApp);
		
	}
	
	public static  List<TvInstalledApkInfo> popupData(){
		return null;
	}
	
	public static void getTvApks(){
	}
	
	public static List<TvInstalledApkInfo> popupDataOrg(){
		return null;
	}
	
	
	// 把记录中不在tvApkList里的应用加入result,并把记录写入差异文件
	private static List<TvInstalledApkInfo> collectNewApps(List<TvInstalledApkInfo> readRecoderApp, List<TvInstalledApkInfo> result){
		
		boolean bIsNew = false;

		for(int i=0;i< readRecoderApp.size();i++){

			TvInstalledApkInfo recoderApp = readRecoderApp.get(i);
			bIsNew = true;
			// A match needs both app name and package to be equal. The loop does not stop early,
			// and with an empty tvApkList every record entry counts as new.
			for(int j = 0; (j<tvApkList.size()); j++){
				if( (tvApkList.get(j).getAppname().equals(recoderApp.getAppname()))&&
						
						(tvApkList.get(j).getPkgname().equals(recoderApp.getPkgname())) ){
					
					bIsNew = false;
				}
				
			}
			
			if(bIsNew){
				
				result.add(recoderApp);
				
			}
		}
		
		// The whole list that was read is written to the difference file, not only the entries
		// added to result.
		writeRecoderApp(readRecoderApp, DIFER_FILE_NAME);
		
		return result;
	}
	
}
