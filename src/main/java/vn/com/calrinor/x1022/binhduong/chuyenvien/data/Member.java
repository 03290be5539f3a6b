/*
 * Holds one member's phone number, full name, ID card, password, photo, lucky-item count, sync
 * flag and lat and log strings as plain in-memory fields with getters and setters, and has no
 * persistence or serialization code of its own.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

public class Member {

	// private variables
	private int _id;
	private String _phoneNumber;
	private String _fullName;
	private String _idCard;
	/**
	 * _password, _photo, lat and log start as empty strings, while _phoneNumber, _fullName and
	 * _idCard start as null.
	 */
	private String _password = "";
	private String _photo = "";
	private int _luckyItem = 0;
	/**
	 * _isSync is a plain int that defaults to 0, and nothing here limits its range.
	 */
	private int _isSync = 0;
	private String lat = "";
	private String log = "";






	// Empty constructor
	public Member(){

	}
	// Full constructor
	public Member(int id, String phoneNumber, String fullName, String password, String idCard, String photo, int luckyItemCount){
		// Takes password before idCard, unlike the field order. It leaves _isSync at 0 and lat and
		// log as empty strings.
		this._id = id;
		this._phoneNumber = phoneNumber;
		this._fullName = fullName;
		this._password = password;
		this._idCard = idCard;
		this._photo = photo;
		this._luckyItem = luckyItemCount;
	}

	@Override
	public String toString() {
		// Includes _password along with the other constructor fields, and leaves out _isSync, lat
		// and log.
		return "Member [" +
				"_id=" + _id +
				", _phoneNumber=" + _phoneNumber +
				", _fullName=" + _fullName +
				", _password=" + _password +
				", _idCard=" + _idCard +
				", _photo=" + _photo +
				", _luckyItem=" + _luckyItem +
				"]";
	}

	// getting ID
	public int getId(){
		return this._id;
	}

	// setting id
	public void setId(int id){
		this._id = id;
	}

	// getting phoneNumber
	public String getPhoneNumber(){
		return this._phoneNumber;
	}

	// setting phoneNumber
	public void setPhoneNumber(String phoneNumber){
		this._phoneNumber = phoneNumber;
	}

	// getting name
	public String getFullName(){
		return this._fullName;
	}

	// setting name
	public void setFullName(String fullName){
		this._fullName = fullName;
	}

	// getting idCard
	public String getIdCard(){
		return this._idCard;
	}

	// setting idCard
	public void setIdCard(String idCard){
		this._idCard = idCard;
	}

	public String getPhoto(){
		return this._photo;
	}

	public void setPhoto(String photo){
		this._photo = photo;
	}

	public String getPassword(){
		return this._password;
	}

	public void setPassword(String password){
		this._password = password;
	}


	public int getLuckyItem() {
		return _luckyItem;
	}
	public void setLuckyItem(int _luckyItem) {
		this._luckyItem = _luckyItem;
	}

	public int getIsSync() {
		return _isSync;
	}
	public void setIsSync(int _isSync) {
		this._isSync = _isSync;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

}
