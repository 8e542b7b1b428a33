package com.miletor.diagram;

import com.miletor.diagrafo.util.FileUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class Folder {
	/**
	 * Transient: set by the serializer after save or load, never stored in the JSON.
	 */
	private transient String fullFileName;
	@SerializedName("diagrams") private ArrayList<Diagram> mDiagrams = new ArrayList<Diagram>();
	@SerializedName("name") private String mName;
	/**
	 * The folder file's date, taken when the folder is tied to its file: by the File constructor,
	 * and by setFullFileName after each load, save or rename.
	 */
	private transient Date lastModified;
	
	public Folder() {
	}

	public Folder(File file) {
		mName = FileUtils.removeExtension(file.getName());
		lastModified = new Date(file.lastModified());
	}
	
	public Folder(String name) {
		mName = name;
	}
	
	/**
	 * @return the fullFileName
	 */
	public String getFullFileName() {
		return fullFileName;
	}

	/**
	 * @param fullFileName the fullFileName to set
	 */
	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
		this.lastModified = new Date(new File(fullFileName).lastModified());
	}

	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}

	public ArrayList<Diagram> getDiagrams() {
		return mDiagrams;
	}
	
	public void addDiagram(Diagram diagram) {
		mDiagrams.add(diagram);
	}

	public void remove(Diagram diagram) {
		mDiagrams.remove(diagram);
	}
	
	public int getDiagramsCount() {
		return mDiagrams.size();
	}

	public Diagram findDiagram(String name) {
		for (Diagram diagram : mDiagrams) {
			// Null entries are skipped. The first diagram whose name matches is returned.
			if (diagram != null && diagram.getName().equals(name))
				return diagram;
		}
		return null;
	}
	
	/** 
	 * @return the last modified date
	 */
	public Date getLastModified() {
		return lastModified;
	}
}
