/*
 * Serializable holder for a visitor's name, sex, department and its id, company, phone and time,
 * all kept as strings. It is filled through its setters and read back through its getters.
 */
package com.torritix.entranceguard.util;

import java.io.Serializable;

/**
 * The visitor's details of a booking, handed from the booking form to its confirmation.
 */
public class PersonalUtil implements Serializable {

	/**
	 * Fixed so a serialized instance still reads back after fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Field names begin with a capital and are part of the serialized form, so renaming one breaks
	 * reading older data.
	 */
	private String Name;
	private String Sex;
	private String Department;
	private String DepartmentID;
	private String Company;
	private String Phone;
	/**
	 * The time is kept as text in whatever format the caller supplies.
	 */
	private String Time;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getDepartment() {
		return Department;
	}

	public void setDepartment(String department) {
		Department = department;
	}

	public String getDepartmentID() {
		return DepartmentID;
	}

	public void setDepartmentID(String departmentID) {
		DepartmentID = departmentID;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}
}
