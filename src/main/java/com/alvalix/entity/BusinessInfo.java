/*
 * A Serializable record of a business's settings and profile: hours, delivery prices, contact,
 * location, licences, bank card and several flags. Most values are plain Strings copied in and out
 * by getter/setter pairs without checks. Only activeJoin, bankCardInfo and certificateInfo hold
 * structured data.
 */
package com.alvalix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the objects held in its fields are
 * serializable too. CertificateInfo implements Serializable; the list and bank card objects must
 * meet the same rule at run time.
 */
public class BusinessInfo implements Serializable {
	private String fullTimeBusiness;
	private String firstBusinesshours;
	private String secondBusinesshours;
	/**
	 * Prices such as sendprice, canSendPrice, boxPrice and packPrice are Strings, so any
	 * comparison or sum needs parsing first, and a null or non-numeric value must be handled
	 * there.
	 */
	private String hallKind;
	private String sendprice;
	private String canSendPrice;
	private String mobile;
	private String address;
	private String logo;
	private String serviceTime;
	/**
	 * Stored and returned by reference, so a caller that changes the list it passed in or got back
	 * also changes this object's list. The list is null until set.
	 */
	private List<String> activeJoin;
	private BankCardInfo bankCardInfo;
	private CertificateInfo certificateInfo;
	private String hallName;
	private String hallIntroduce;
	private String notice;
	private String partnerName;
	private String boxPrice;
	private String packPrice;
    /**
     * Each location level has an id and a name in separate fields. The class does not keep them
     * consistent, so a caller that changes an id should update the matching name.
     */
    private String provinceId;
    private String cityId;
    private String areaId;
    private String provinceName;
    private String cityName;
    private String areaName;
    /**
     * auditState, isBook and autoOrder are Strings rather than booleans, so callers compare their
     * text values, and null is possible.
     */
    private String auditState;
    private String arrivalCablePoint;
    private String kouDian;
    private String isBook;
    private String autoOrder;

    public String getArrivalCablePoint() {
        return arrivalCablePoint;
    }

    public void setArrivalCablePoint(String arrivalCablePoint) {
        this.arrivalCablePoint = arrivalCablePoint;
    }

    public String getAuditState() {
        return auditState;
    }

    public void setAuditState(String auditState) {
        this.auditState = auditState;
    }

    public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getHallName() {
		return hallName;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
	}

	public String getFullTimeBusiness() {
		return fullTimeBusiness;
	}

	public void setFullTimeBusiness(String fullTimeBusiness) {
		this.fullTimeBusiness = fullTimeBusiness;
	}

	public String getFirstBusinesshours() {
		return firstBusinesshours;
	}

	public void setFirstBusinesshours(String firstBusinesshours) {
		this.firstBusinesshours = firstBusinesshours;
	}

	public String getSecondBusinesshours() {
		return secondBusinesshours;
	}

	public void setSecondBusinesshours(String secondBusinesshours) {
		this.secondBusinesshours = secondBusinesshours;
	}

	public String getHallKind() {
		return hallKind;
	}

	public void setHallKind(String hallKind) {
		this.hallKind = hallKind;
	}

	public String getCanSendPrice() {
		return canSendPrice;
	}

	public void setCanSendPrice(String canSendPrice) {
		this.canSendPrice = canSendPrice;
	}

	public String getSendprice() {
		return sendprice;
	}

	public void setSendprice(String sendprice) {
		this.sendprice = sendprice;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public List<String> getActiveJoin() {
		return activeJoin;
	}

	/**
	 * The setter keeps the given reference without copying it; see the field note on activeJoin.
	 */
	public void setActiveJoin(List<String> activeJoin) {
		this.activeJoin = activeJoin;
	}

	public BankCardInfo getBankCardInfo() {
		return bankCardInfo;
	}

	/**
	 * The nested objects are stored as given. A null here means the section is absent.
	 */
	public void setBankCardInfo(BankCardInfo bankCardInfo) {
		this.bankCardInfo = bankCardInfo;
	}

	public CertificateInfo getCertificateInfo() {
		return certificateInfo;
	}

	public void setCertificateInfo(CertificateInfo certificateInfo) {
		this.certificateInfo = certificateInfo;
	}

	public String getHallIntroduce() {
		return hallIntroduce;
	}

	public void setHallIntroduce(String hallIntroduce) {
		this.hallIntroduce = hallIntroduce;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getBoxPrice() {
		return boxPrice;
	}

	public void setBoxPrice(String boxPrice) {
		this.boxPrice = boxPrice;
	}

	public String getPackPrice() {
		return packPrice;
	}

	public void setPackPrice(String packPrice) {
		this.packPrice = packPrice;
	}

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getKouDian() {
        return kouDian;
    }

    public void setKouDian(String kouDian) {
        this.kouDian = kouDian;
    }

    public String getIsBook() {
        return isBook;
    }

    public void setIsBook(String isBook) {
        this.isBook = isBook;
    }

    public String getAutoOrder() {
        return autoOrder;
    }

    public void setAutoOrder(String autoOrder) {
        this.autoOrder = autoOrder;
    }
}
