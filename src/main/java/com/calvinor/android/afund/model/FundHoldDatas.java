package com.calvinor.android.afund.model;

import com.calvinor.android.afund.Application;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 基金持有数据包，序列化
 *
 */
public class FundHoldDatas implements Serializable {
	
	private static final long serialVersionUID = -6417951625160100410L;
    Map<String, FundHoldData> map = new HashMap<String, FundHoldData>(); ///< 数据项集合: 基金代码  -持有数据类
    /**
     * Transient, so after deserialization app is null until setApp is called.
     */
    transient Application app;///< 应用程序类

    /**
     * 构造函数
     * @param app 应用程序类
     */
	public FundHoldDatas(Application app) {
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
	 * 已改变， 目前没有任何操作
	 */
	public void changed() {
	}
	/**
	 * 获取基金持有数据map
	 * @return 基金持有数据map
	 */
    public Map<String, FundHoldData> getMap() {
		// Returns the live map, so changes made through it change this store.
		return map;
	}
    /**
     * 根据基金代码获取基金持有数据类
     * @param code 基金代码
     * @return 基金持有数据类
     */
	public FundHoldData getFundHoldData(String code) {
		return map.get(code);
	}
	/**
	 * 存放基金持有数据类
	 * @param d 基金持有数据类
	 */
	public void putFundHoldData(FundHoldData d) {
		// Entries are keyed by d.getCode(); a second entry with the same code replaces the first.
		map.put(d.getCode(), d);
	}
	/**
	 * 根据基金代码删除持有的基金数据
	 * @param code 基金代码
	 */
	public void deleteFundHoldData(String code) {
		map.remove(code);
	}
}
