/*
 * Holds app-wide constants: request and result codes, a page size, and lookup tables that turn
 * string result codes into Chinese messages for the user. Each table is a HashMap filled by an
 * anonymous subclass's instance initializer, and callers look up a code by its string key.
 */
package com.fenvero.qq51.base;

import java.util.HashMap;
import java.util.Map;

public class BaseData {
	public final static String PHOTO_URL = "http://192.168.0.3:89";

	public final static String UID = "1234";
	public final static int LOGIN = 1000;
	public final static int LOGIN_SUCCEED = 10002;
	public final static int REGISTER = 10011;
	public final static int REGISTER_SUCCEED = 10012;
	public final static int FIND = 10021;
	public final static int FIND_SUCCEED = 10022;
	public final static int PAGE_SIZE = 10;
	public final static int SUBMIT = 2;
	public final static int REQUEST = 1;
	public final static String HOT_LINE = "10000000000";

	public final static int SERVICE_CYCLES_TIME = 5;


	//登录结果码
	public final static Map<String, String> LOGIN_MAP = new HashMap<String, String>() {
		{
			// Keys are decimal strings, so a lookup must pass the code as a String; a code missing
			// from this table or from any table below yields null from get. The final modifier
			// fixes only the reference, and the maps themselves remain ordinary mutable HashMaps.
			put("1", "用户名为空");
			put("2", "密码为空");
			put("3", "用户名不存在");
			put("4", "密码有误");
			put("5", "禁用");
			put("6", "删除");
			put("7", "用户名不能为空");
			put("8", "恭喜，登录成功");
			put("9", "更新会员信息失败");
			put("10", "用户已锁定，请第二天再登录！");
		}
	};
	//注册结果码
	public final static Map<String, String> REGISTER_MAP = new HashMap<String, String>() {
		{
			put("1", "账户为空");
			put("2", "重复密码错误");
			put("3", "账号已注册");
			put("4", "注册失败");
			put("5", "注册成功");
		}
	};
	//收藏结果码
	public final static Map<String, String> COLLECTION_MAP = new HashMap<String, String>() {
		{
			// Success here is "0", while in LOGIN_MAP it is "8" and in REGISTER_MAP "5"; each
			// table has its own scheme, so a code means nothing outside its table.
			put("0", "恭喜，收藏成功");
			put("1", "您已经收藏过该商品，不用再次收藏");
		}
	};
	//评价等级
	public final static Map<String, String> LEVEL_MAP = new HashMap<String, String>(){
		{
			// Ratings run from "3" down to "1", with the higher value being the better rating.
			put("3", "好评");
			put("2", "中评");
			put("1", "差评");
		}
	};
	//评论结果码
	public final static Map<String, String> COMMENTED_MAP = new HashMap<String, String>(){
		{
			put("1", "会员不存在");
			put("2", "亲！请说点什么吧");
			put("3", "评论提交失败");
			put("4", "评论提交成功");
		}
	};
	//密码找回结果码
	public final static Map<String, String> EMAIL_MAP = new HashMap<String, String>(){
		{
			put("1","账号为空");
			put("2","账号不存在");
			put("3","邮件发送失败");
		}
	};
	//手机号绑定结果码
	public final static Map<String, String> PHONE_MAP = new HashMap<String, String>(){
		{
			put("0","手机绑定成功");
			put("1","账号为空");
			put("2","验证码为空");
			put("3","验证码错误");
			put("4","验证失败");
		}
	};
	//密码修改结果码
	public final static Map<String, String> PWD_MAP = new HashMap<String, String>(){
		{
			put("0","密码修改成功");
			put("1","用户不存在");
			put("2","旧密码不正确");
			put("3","两次输入新密码不一致");
			put("4","参数不正确");
			put("5","修改失败");
		}
	};

	//密码重置
	public final static Map<String,String> REDISCOVER_RESET_MAP = new HashMap<String,String>(){
		{
			put("0","恭喜，修改成功！");
			put("1","账户不存在");
			put("2","抱歉，修改失败！");
			put("3","两次输入新密码不一致");
			put("4","参数不正确");
		}
	};


	/**
	 *  进度状态
	 */
	public final static Map<String, String> EXCHANGED_PROGRESS_MAP = new HashMap<String, String>(){
		{
			// "-1" and "0" map to the same text, so both codes show as awaiting review.
			put("-1","待审核");
			put("0","待审核");
			put("1","已审核");
			put("2","取消服务单");
			put("3","审核未通过");
			put("4","已完成");
		}
	};

	/**
	 * 购买会员等级返回结果
	 */
	public final static Map<String, String> BUY_LEVEL_NUM_MAP = new HashMap<String, String>() {
		{
			put("0", "订单提交成功");
			put("1", "订单提交失败");
			put("2", "会员不存在");
			put("3", "您还有购买等级的订单未支付");
		}
	};

	/**
	 * 取消返回结果
	 */
	public final static Map<String, String> EXCHANGED_CANCEL_MAP = new HashMap<String, String>() {
		{
			put("1", "记录不存在");
			put("2", "用户不存在");
			put("3", "修改失败");
			put("4", "修改成功");
		}
	};

	/**
	 * 上传图片验证结果
	 */
	public final static Map<String, String> EXCHANGED_IMG_MAP = new HashMap<String, String>() {
		{
			put("1", "上传成功");
			put("2", "图片类型不对");
			put("3", "图片大小超限制");
			put("4", "保存图片失败");
			put("5", "用户不存在");
			put("6", "类型为空");
			put("7", "图片名称为空");
		}
	};



	/**
	 * 修改商家库存结果验证码
	 */

	public final static Map<String, String> UPDATE_SKUSTOCK_MAP = new HashMap<String, String>(){
		{
			// There is no entry for "2", so that code looks up to null.
			put("0","修改成功");
			put("1","商品skuID为空或者库存数量为空");
			put("3","修改失败");
		}
	};

}
