/*
 * Mirrors the reply of the car list request: a status code and message wrapped around a Data page,
 * which holds one page of cars and whether another page follows. All three classes expose getters
 * only.
 */
package com.jalnovo.carassistant.model;

import java.util.List;

/**
 * 车辆列表接口的返回
 */
public class CarBean {

	private int status;
	private String message;
	private Data data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	/**
	 * A single page of results; hasNextPage tells the caller whether to request the next one.
	 */
	public static class Data {

		private boolean hasNextPage;
		/**
		 * The list is returned from its getter unchanged, so it is null if nothing filled it.
		 */
		private List<Car> result;

		public boolean isHasNextPage() {
			return hasNextPage;
		}

		public List<Car> getResult() {
			return result;
		}
	}

	/**
	 * A single car, with position as the strings blat and blng, speed and direction as strings,
	 * and status and device type as ints.
	 */
	public static class Car {

		private int id;
		private String direction;
		private String speed;
		private int devicetype;
		private int carstatus;
		private String carnumber;
		private String terminal;
		private String blat;
		private String blng;
		private String address;
		private String createtime;
		private String mileage;

		public int getId() {
			return id;
		}

		public String getDirection() {
			return direction;
		}

		public String getSpeed() {
			return speed;
		}

		public int getDevicetype() {
			return devicetype;
		}

		public int getCarstatus() {
			return carstatus;
		}

		public String getCarnumber() {
			return carnumber;
		}

		public String getTerminal() {
			return terminal;
		}

		public String getBlat() {
			return blat;
		}

		public String getBlng() {
			return blng;
		}

		public String getAddress() {
			return address;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getMileage() {
			return mileage;
		}
	}
}
