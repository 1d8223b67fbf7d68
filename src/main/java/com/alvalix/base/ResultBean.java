/*
 * Holds the parsed reply of the settlement requests. Gson fills the private fields by name, so
 * they must keep the JSON key names. A field missing from a reply stays null, or 0 for totalPage.
 */
package com.alvalix.base;

import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.settle.Settle;

import java.util.List;

/**
 * 结算接口（partnerlogin/1905、1906）的返回，由 Gson 解析。
 * 1905 给出 settlementList，1906 给出 settlOrderList（结算单中的订单）。
 */
public class ResultBean {

	private String result; // 返回码，成功为 1900
	private String error; // 错误信息
	/**
	 * Page count used for paging the lists; 0 when the reply leaves it out.
	 */
	private int totalPage;
	private List<Settle> settlementList;
	private List<OrderInfo> settlOrderList;

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<Settle> getSettlementList() {
		return settlementList;
	}

	public List<OrderInfo> getSettlOrderList() {
		return settlOrderList;
	}
}
