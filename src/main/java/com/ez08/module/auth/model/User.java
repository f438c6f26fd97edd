/*
 * Mutable bean for a user account: each getter returns its field unchanged and each setter stores
 * the value as given, with no validation. Every field starts as null until it is set. The class
 * has no logic of its own.
 */
package com.ez08.module.auth.model;

public class User {

	private String uid;
	private String name;
	private String init;
	private String mail;
	private String theme;
	private String signature;
	private String signature_format;
	private String created;
	private String access;
	private String login;
	private String status;
	private String timezone;
	private String language;
	private String token;
	private String cookie;
	/**
	 * Unlike the other fields this one has no private modifier, so code in the same package can
	 * read or replace it directly, bypassing getPicture and setPicture.
	 */
	Picture picture;
	/**
	 * Department and company are nested objects rather than strings, so callers must check them
	 * for null before reading through them.
	 */
	private UserDepart field_userdepart;
	private UserCompany field_company;

	
	/**
	 * Every getter returns the stored reference directly, so for a User that was never filled in,
	 * each of them returns null.
	 */
	public String getUid() {
		return uid;
	}
	
	public String getName() {
		return name;
	}
	
	public String getInit() {
		return init;
	}
	
	public String getMail() {
		return mail;
	}
	
	public String getTheme() {
		return theme;
	}
	
	public String getSignature() {
		return signature;
	}
	
	public String getSignature_format() {
		return signature_format;
	}
	
	public String getCreated() {
		return created;
	}
	
	public String getAccess() {
		return access;
	}
	
	public String getLogin() {
		return login;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getTimezone() {
		return timezone;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public Picture getPicture() {
		return picture;
	}
	
	public String getToken() {
		return token;
	}
	

	public String getCookie() {
		return cookie;
	}
	
	
	public UserDepart getField_userdepart() {
		return field_userdepart;
	}
	
	public UserCompany getField_company() {
		return field_company;
	}
	
	
	/**
	 * Every setter accepts null and overwrites the previous value without any check.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setInit(String init) {
		this.init = init;
	}
	
	public void setMail(String mail) {
		this.mail = mail;
	}
	
	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setSignature_format(String signature_format) {
		this.signature_format = signature_format;
	}
	
	public void setCreated(String created) {
		this.created = created;
	}
	
	public void setAccess(String access) {
		this.access = access;
	}
	
	public void setLogin(String login) {
		this.login = login;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public void setPicture(Picture picture) {
		this.picture = picture;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	
	
	public void setField_userdepart(UserDepart field_userdepart) {
		this.field_userdepart = field_userdepart;
	}
	
	public void setField_company(UserCompany field_company) {
		this.field_company = field_company;
	}
	
	
}
