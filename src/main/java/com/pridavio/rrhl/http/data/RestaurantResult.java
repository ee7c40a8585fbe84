package com.pridavio.rrhl.http.data;

import java.io.Serializable;
import java.util.List;

public class RestaurantResult extends BaseResult {

	private BusinessList data;

	public BusinessList getData() {
		return data;
	}

	public void setData(BusinessList data) {
		this.data = data;
	}

	public static class BusinessList {
		private List<Restaurant> businesses;

		public List<Restaurant> getBusinesses() {
			return businesses;
		}

		public void setBusinesses(List<Restaurant> businesses) {
			this.businesses = businesses;
		}
	}

	public static class Restaurant implements Serializable {
		private String business_id;
		private String name;
		private String category;
		private String address;
		private String telephone;
		private String avg_price;
		private String distance;
		private String review_count;
		private String rating_img_url;
		private String s_photo_url;

		public String getBusiness_id() {
			return business_id;
		}

		public void setBusiness_id(String business_id) {
			this.business_id = business_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getTelephone() {
			return telephone;
		}

		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}

		public String getAvg_price() {
			return avg_price;
		}

		public void setAvg_price(String avg_price) {
			this.avg_price = avg_price;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getReview_count() {
			return review_count;
		}

		public void setReview_count(String review_count) {
			this.review_count = review_count;
		}

		public String getRating_img_url() {
			return rating_img_url;
		}

		public void setRating_img_url(String rating_img_url) {
			this.rating_img_url = rating_img_url;
		}

		public String getS_photo_url() {
			return s_photo_url;
		}

		public void setS_photo_url(String s_photo_url) {
			this.s_photo_url = s_photo_url;
		}
	}
}
