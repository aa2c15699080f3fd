package com.calvinor.android.afund.model;

import com.calvinor.android.afund.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金持有数据包，序列化
 *
 */
public class NewFundHoldDatas implements Serializable {
	
    Map<String, List<NewFundHoldData>> map = new HashMap<String, List<NewFundHoldData>>(); ///< 数据项集合: 基金代码  -持有数据类
    transient Application app;///< 应用程序类

    /**
     * 构造函数
     * @param app 应用程序类
     */
	public NewFundHoldDatas(Application app) {
        this.app = app;
    }
    /**
     * 设置应用程序
     * @param app 应用程序类
     */
	public void setApp(Application app) {
        this.app = app;
    }
	/**
	 * 获取基金持有数据map
	 * @return 基金持有数据map
	 */
    public Map<String, List<NewFundHoldData>> getMap() {
		return map;
	}
    /**
     * 根据基金代码获取基金持有数据类
     * @param code 基金代码
     * @return 基金持有数据类
     */
	public List<NewFundHoldData> getFundHoldData(String code) {
		return map.get(code);
	}
	/**
	 * 根据基金代码获取基金合计持有份额及投资金额
	 * @param code 基金代码
	 * @return {持有份额, 投资金额}
	 */
	public double[] getTotal(String code) {
		// Unknown codes and null list entries add nothing, so an unknown code yields {0.0, 0.0}.
		// Element 0 is the share count and element 1 is the invested amount.
		double number = 0.0;
		double invest = 0.0;
		List<NewFundHoldData> list = map.get(code);
		if (list != null) {
			for (NewFundHoldData d : list) {
				if (d != null) {
					invest += d.getInvest();
					number += d.getNumber();
				}
			}
		}
		return new double[] {number, invest};
	}
	/**
	 * 存放基金持有数据类
	 * @param d 基金持有数据类
	 */
	public void putFundHoldData(NewFundHoldData d) {
		// The first entry for a code is always kept, even with zero shares. Later zero-share
		// entries are dropped once the list is non-empty, e.g. a list holding one 100-share entry
		// stays at one item.
		List<NewFundHoldData> list = map.get(d.getCode());
		if (list != null) {
			if (list.size() > 0 && d.getNumber() == 0.0) {
				return;
			}
			list.add(d);
		} else {
			list = new ArrayList<NewFundHoldData>();
			list.add(0, d);
			map.put(d.getCode(), list);
		}
	}
	/**
	 * 根据基金代码删除持有的基金数据
	 * @param code 基金代码
	 */
	public void deleteFundHoldData(String code) {
		map.remove(code);
	}
}
