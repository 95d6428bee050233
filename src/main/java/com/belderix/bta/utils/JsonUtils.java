/*
 * Reads a text file from the app's assets into one string.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonUtils {
	public static String getJson(String fileName, Context context) {
		//将json数据变成字符串
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bf=null;
		try {
			//获取assets资源管理器
			AssetManager assetManager = context.getAssets();
			//通过管理器打开文件并读取
			bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				// readLine drops line terminators, so the lines are joined with no separators.
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			// On a read error the method returns the text read so far, possibly empty, instead of
			// throwing.
			e.printStackTrace();
		} finally {
			if(bf!=null){
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}
}
