/*
 * Checks external storage and formats order receipts as text for PrintDataService. Both print
 * methods follow the same order: a header title, a body with order number, date, item rows, fees,
 * remark and customer details, then a closing title with the settle type. printNoteMsg sends the
 * body in three PrintBody calls. printBillMsg builds the whole body in a StringBuilder, sends it
 * once, logs it, and adds the diner count when isDate is true. Item names have their whitespace
 * removed and are padded by character count so that the quantity column lines up.
 */
package com.alvalix.util;

import android.os.Environment;
import android.util.Log;

import com.alvalix.bluetooth.PrintDataService;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.OrderInfo;

import java.util.List;

public class Tools {
	/**
	 * 检查外部存储是否已挂载
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as available, so storage mounted read-only returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据目前的数据实例化结构体，准备打印单据
	 * 
	 */
	public static void printNoteMsg(OrderInfo orderInfo, List<MenuInfo> listMenu) {
		PrintDataService.PrintTitle("****美味速达****\n\n");
		PrintDataService.PrintBody("订单编号：" + orderInfo.getOrderNo() + "\n-----------------------------\n下单日期:"
				+ orderInfo.getCreateTime() + "\n-----------------------------\n" + "商品名称       数量      小计\n");
		for (int x = 0; x < listMenu.size(); x++) {
			MenuInfo menu = new MenuInfo();
			menu = listMenu.get(x);
			// 菜品名称空格补齐
			String detailDish = menu.getDishName().replaceAll("\\s*", "");
			// Padding shrinks as the name grows, measured in chars rather than printed width. The
			// length-4 example gets 7 spaces. An empty name matches no branch and gets no padding.
			if (detailDish.length() == 1) {
				detailDish += "              ";
			} else if (detailDish.length() == 2) {
				detailDish += "            ";
			} else if (detailDish.length() == 3) {
				detailDish += "          ";
			} else if (detailDish.length() == 4) {
				detailDish += "       ";
			} else if (detailDish.length() == 5) {
				detailDish += "      ";
			} else if (detailDish.length() == 6) {
				detailDish += "    ";
			} else if (detailDish.length() == 7) {
				detailDish += "  ";
			} else if (detailDish.length() >= 8) {
				// Names of 8 or more chars are not padded; the quantity moves to the next line,
				// indented by 16 spaces.
				detailDish += "\n                ";
			}
			// Each row prints the name, "x", the quantity, six spaces, then the price followed by
			// 元.
			PrintDataService.PrintBody(detailDish + "x" + menu.getDishNum() + "      " + menu.getDishPrice() + "元\n");

		}

		// Fee labels are padded with spaces so their amounts start in the same column.
		PrintDataService.PrintBody("-----------------------------\n餐盒费:                 " + orderInfo.getBoxPrice()
				+ "元\n打包费:                 " + orderInfo.getPackPrice() + "元\n配送费:                 "
				+ orderInfo.getdPrice() + "元\n总金额:                 " + orderInfo.getCostPrice() + "元\n折后价:                 "
				+ orderInfo.getTotalPrice() + "元\n\n备  注:" + orderInfo.getRemark()
				+ "\n-----------------------------\n送货时间：" + orderInfo.getServiceTime() + "\n姓名："
				+ orderInfo.getUserName() + "\n电话：" + orderInfo.getMobile() + "\n地址：" + orderInfo.getAddress() + "\n");
		// The closing title embeds the order's settle type between the asterisks, then repeats the
		// header text.
		PrintDataService.PrintTitle("\n**" + orderInfo.getSettleType() + "订单**\n\n****美味速达****");
	}

	public static void printBillMsg(OrderInfo orderInfo, List<MenuInfo> listMenu, boolean isDate) {
		PrintDataService.PrintTitle("****美味速达****\n\n");
		StringBuilder bulider = new StringBuilder();
		bulider.append("订单编号：").append(orderInfo.getOrderNo()).append("\n").append("-----------------------------")
				.append("\n").append("下单日期:").append(orderInfo.getCreateTime()).append("\n")
				.append("-----------------------------").append("\n").append("商品名称       数量      小计").append(" ")
				.append("\n");
		for (int x = 0; x < listMenu.size(); x++) {
			MenuInfo menu = new MenuInfo();
			menu = listMenu.get(x);
			// 菜品名称空格补齐
			String detailDish = menu.getDishName().replaceAll("\\s*", "");
			// Same padding table as printNoteMsg; a change to one should be made in both so the
			// two receipts stay aligned alike.
			if (detailDish.length() == 1) {
				detailDish += "              ";
			} else if (detailDish.length() == 2) {
				detailDish += "            ";
			} else if (detailDish.length() == 3) {
				detailDish += "          ";
			} else if (detailDish.length() == 4) {
				detailDish += "       ";
			} else if (detailDish.length() == 5) {
				detailDish += "      ";
			} else if (detailDish.length() == 6) {
				detailDish += "    ";
			} else if (detailDish.length() == 7) {
				detailDish += "  ";
			} else if (detailDish.length() >= 8) {
				detailDish += "\n                ";
			}

			bulider.append(detailDish).append("x").append(menu.getDishNum()).append("      ")
					.append(menu.getDishPrice()).append("元").append("\n");
		}
		// Unlike printNoteMsg, the remark label here is padded like the fee labels, so the remark
		// lines up with the amounts.
		bulider.append("-----------------------------").append("\n").append("餐盒费:                 ")
				.append(orderInfo.getBoxPrice()).append("元").append("\n").append("打包费:                 ")
				.append(orderInfo.getPackPrice()).append("元").append("\n").append("配送费:                 ")
				.append(orderInfo.getdPrice()).append("元").append("\n").append("总金额:                 ")
				.append(orderInfo.getCostPrice()).append("元").append("\n").append("折后价:                 ")
				.append(orderInfo.getTotalPrice()).append("元").append("\n").append("备    注:                 ")
				.append(orderInfo.getRemark());

		bulider.append("\n").append("-----------------------------").append("\n");
		bulider.append("送货时间：").append(orderInfo.getServiceTime()).append("\n");
		bulider.append("姓名：").append(orderInfo.getUserName()).append("\n");
		bulider.append("电话：").append(orderInfo.getMobile()).append("\n");
		// The diner count line appears only when isDate is true, between the phone and address
		// lines.
		if (isDate) {
			bulider.append("用餐人数：").append(orderInfo.getPeopleNum()).append("\n");
		}
		bulider.append("地址：").append(orderInfo.getAddress()).append("\n");

		PrintDataService.PrintBody(bulider.toString());
		// Logs exactly the body string that was just sent to the printer.
		Log.e("-----", bulider.toString());
		PrintDataService.PrintTitle("\n**" + orderInfo.getSettleType() + "订单**\n\n****美味速达****");
	}

}
