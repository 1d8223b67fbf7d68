/*
 * A Serializable holder of six certificate-related Strings: business, hall and health licences,
 * both sides of an ID card, and one more picture field. Each is stored exactly as set, with no
 * checks, and is null until assigned.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * Being Serializable lets it travel inside BusinessInfo when that object is serialized.
 */
public class CertificateInfo implements Serializable {
	private String businessLicense;
	private String hallLicense;
	private String healthLicense;
	private String idCardFront;
	private String idCardBack;
	private String caPicture;

	public String getBusinessLicense() {
		return businessLicense;
	}

	public void setBusinessLicense(String businessLicense) {
		this.businessLicense = businessLicense;
	}

	public String getHallLicense() {
		return hallLicense;
	}

	public void setHallLicense(String hallLicense) {
		this.hallLicense = hallLicense;
	}

	public String getHealthLicense() {
		return healthLicense;
	}

	public void setHealthLicense(String healthLicense) {
		this.healthLicense = healthLicense;
	}

	public String getIdCardFront() {
		return idCardFront;
	}

	public void setIdCardFront(String idCardFront) {
		this.idCardFront = idCardFront;
	}

	public String getIdCardBack() {
		return idCardBack;
	}

	public void setIdCardBack(String idCardBack) {
		this.idCardBack = idCardBack;
	}

	public String getCaPicture() {
		return caPicture;
	}

	public void setCaPicture(String caPicture) {
		this.caPicture = caPicture;
	}
}
