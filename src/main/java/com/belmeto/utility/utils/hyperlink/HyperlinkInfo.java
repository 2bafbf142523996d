package com.belmeto.utility.utils.hyperlink;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 超链接信息模型对象，所有的超链接相关信息必须使用该对象存放，然后使用 toUrl 方法输出超链接的 Url 字符串。
 * 该对象对超链接的所有数据进行封闭，不得对对象的任意属性通过 get 方法进行直接修改操作。
 * toUrl 方法使用 utf-8 编码，对数据进行 urlencode 。
 */
public class HyperlinkInfo implements Serializable {
	/** 超链接的目标地址 */
	private String target = null;

	/** 超链接中的参数 */
	private Map<String, String[]> paramMap = new LinkedHashMap<String, String[]>();

	/**
	 * 以目标地址和参数构造，参数值数组会被复制。
	 */
	public HyperlinkInfo(String target, Map<String, String[]> paramMap) {
		this.target = target;
		for (String key : paramMap.keySet()) {
			// Each value array is cloned, so later changes to the caller's arrays do not reach
			// this object.
			this.paramMap.put(key, paramMap.get(key).clone());
		}
	}

	/**
	 * 添加 Url 参数。如果参数已经存在，则将新参数值添加到已有参数列表后。
	 *
	 * @param paramName
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addParam(String paramName, String value) {
		addParam(paramName, value, false);
	}

	/**
	 * 添加 Url 参数。如果参数已经存在，则将新参数值添加到已有参数列表后，或以该参数的新值覆盖旧值。
	 *
	 * @param paramName
	 *            参数名
	 * @param value
	 *            参数值
	 * @param isOverwrite
	 *            true：新值覆盖旧值。
	 */
	public void addParam(String paramName, String value, boolean isOverwrite) {
		// For example, with [a, b] stored, adding c gives [a, b, c], or [c] when overwriting.
		String[] data = paramMap.get(paramName);
		String[] newData = null;
		if (data == null) {
			// 旧值不存在，新值原样保留
			newData = new String[1];
		} else if (isOverwrite) {
			// 旧值存在，新值覆写旧值
			data = null;
			newData = new String[1];
		} else {
			// 旧值存在，新值追加到旧值尾部
			newData = new String[data.length + 1];
		}
		if (data != null) {
			System.arraycopy(data, 0, newData, 0, data.length);
		}
		newData[newData.length - 1] = value;
		paramMap.put(paramName, newData);
	}

	/**
	 * 添加 Url 参数。如果参数已经存在，则将新参数值合并到已有参数列表中。
	 *
	 * @param paramName
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addParam(String paramName, String[] value) {
		addParam(paramName, value, false);
	}

	/**
	 * 添加 Url 参数。如果参数已经存在，则将新参数值合并到已有参数列表中，或以该参数的新值覆盖旧值。
	 *
	 * @param paramName
	 *            参数名
	 * @param value
	 *            参数值
	 * @param isOverwrite
	 *            true：新值覆盖旧值。
	 */
	public void addParam(String paramName, String[] value, boolean isOverwrite) {
		String[] data = paramMap.get(paramName);
		String[] newData = null;
		if (data == null) {
			// The given array itself is stored, not a copy, so later changes to it show up in this
			// link.
			newData = value;
		} else if (isOverwrite) {
			data = null;
			newData = value;
		} else {
			// 旧值存在，新旧值合并到新数组
			newData = new String[data.length + value.length];
		}

		if (data != null) {
			System.arraycopy(data, 0, newData, 0, data.length);
			for (int i = 0; i < value.length; i++) {
				newData[data.length + i] = value[i];
			}
		}
		paramMap.put(paramName, newData);
	}

	/**
	 * 移除 Url 参数。
	 *
	 * @param paramName
	 *            参数名
	 */
	public void removeParam(String paramName) {
		paramMap.remove(paramName);
	}

	/**
	 * 设置超链接的目标地址。
	 *
	 * @param target
	 *            超链接的目标地址
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * 获取 Url 参数的第一个值。
	 *
	 * @param paramName
	 */
	public String getParam(String paramName) {
		String[] data = paramMap.get(paramName);
		if (data != null && data.length != 0) {
			return data[0];
		} else {
			return null;
		}
	}

	/**
	 * 获取 Url 参数。
	 *
	 * @param paramName
	 *            参数名
	 * @return 参数值
	 */
	public String[] getParams(String paramName) {
		String[] data = paramMap.get(paramName);
		if (data != null) {
			// This is the stored array, so writing into it changes the link.
			return data;
		} else {
			return null;
		}
	}

	/**
	 * 将超链接信息转换为 Url 字符串。
	 *
	 * @return Url 字符串
	 */
	public String toUrl() {
		StringBuffer params = new StringBuffer();

		try {
			// Parameters come out in insertion order. The first gets "?" and the rest get "&".
			// Each extra value repeats "&key=". For example, a=[1, 2] and b=[x] give
			// "?a=1&a=2&b=x".
			Object[] keys = paramMap.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				String key = String.valueOf(keys[i]);
				String[] datas = paramMap.get(key);

				String param = "";
				// A null value array still writes "key=" with an empty value.
				if (datas != null) {
					for (int j = 0; j < datas.length; j++) {
						if (datas[j] == null)
							continue;
						if (j == 0) {
							param = URLEncoder.encode(datas[j], "utf-8");
						} else {
							param = param + "&" + key + "="
									+ URLEncoder.encode(datas[j], "utf-8");
						}
					}
				}

				if (i == 0) {
					params.append("?" + key + "=" + param);
				} else {
					params.append("&" + key + "=" + param);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (target + params.toString());
	}

	/**
	 * Get all parameter names.
	 */
	public Set<String> getParamNames() {
		// This is a live view of the keys, so removing a name through it removes that parameter.
		return paramMap.keySet();
	}
}
