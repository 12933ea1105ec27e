/*
 * Loads a properties file from a folder and file name, and turns any IOException into an unchecked
 * RuntimeException.
 */
package com.quanevan.comun.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class FileUtil {

	public static Properties leePropiedades(String carpeta, String fichero) {
		Properties propiedades=new Properties();
		try {
			FileInputStream f = FileUtils.openInputStream(new File(carpeta, fichero));
			try {
				propiedades.load(f);
			} finally {
				// The finally block closes the stream even when load fails; an IOException from
				// close is reported the same way.
				f.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Error leyendo las propiedades del fichero '"+fichero+"' de la carpeta '"+carpeta+"'");
		}
		return propiedades;
	}
	
}
