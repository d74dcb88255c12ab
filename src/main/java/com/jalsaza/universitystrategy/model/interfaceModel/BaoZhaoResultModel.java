/*
 * Response with a post's rating totals: the number of ratings, the score sum and the average.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 包招结果
 */
public class BaoZhaoResultModel extends InterfaceResponseBase{

	public BaoZhaoResult res;
	
	/**
	 * The count is an int, but the sum and average stay strings, so callers must parse them.
	 */
	public static class BaoZhaoResult{
		/**
		 * 所有打分次数
		 */
		public int total_num;
		
		/**
		 * 所有分数综合
		 */
		public String total_score;
		/**
		 * 平均分
		 */
		public String avg_score;
		
		/**
		 * 帖子id
		 */
		public String post_id;
	}
}
