/*
 * Holds everything known about one ringtone as separate mutable fields. The same object is filled
 * in stages by list parsing, playback and downloading, and no setter touches any other field. Byte
 * lengths, playback position, duration and the state codes are ints that default to 0. Times, ids,
 * counts and totals stay as the strings they were given.
 */
package com.norvemex.beans;

/**
 * One ringtone as the lists, the player, the downloads and the database see it. The header
 * entry of a parsed list carries only its total or count.
 */
public class MusicInfo {
	private String bellId;//铃声id
	private String bellName;//铃声名称
	private String localPath;//本地路径
	private String httpPath;//网络地址
	private String image;//图片地址
	private String totleTime;//铃声时长
	private String currentTime;//当前播放时间
	/**
	 * Both lengths are ints, so a byte count cannot go past Integer.MAX_VALUE. totallength is 0
	 * until set, so any share such as currentlength * 100 / totallength needs a zero check first.
	 */
	private int totallength;//文件总长度
	private int currentlength;//已下载长度
	/**
	 * Defaults to 0. The class gives no meaning to the values; that belongs to the code that sets
	 * them.
	 */
	private int state;//下载状态
	private String speed;//下载速度
	/**
	 * Both flags start false and are changed only through their setters.
	 */
	private boolean playing;//是否正在播放
	private boolean waitingBarshow;//是否显示缓冲条
	/**
	 * An int code that defaults to 0, like state.
	 */
	private int start;//播放按钮状态
	/**
	 * position and duration are plain ints, 0 until set. A fraction such as position / duration
	 * must guard a duration of 0; for example, position 15000 with duration 30000 gives one half.
	 */
	private int position;//播放进度
	private int duration;//播放总时长
	private int type;//设置类型
	/**
	 * Kept as text, as are count, good, bad and comment, so arithmetic or comparisons on them need
	 * parsing and a plan for null or non-numeric values.
	 */
	private String totalPage;//列表总条数
	private String count;//每日一铃条数
	private String id;//每日一铃id
	private String editName;//编辑名称
	private String editContent;//编语
	private String good;//很好数
	private String bad;//一般数
	/**
	 * The date is stored as the string it was given, with no parsing or format check.
	 */
	private String date;//日期
	private String comment;//本机评论次数

	public void setBellId(String bellId) {
		this.bellId = bellId;
	}

	public String getBellId() {
		return bellId;
	}

	public void setBellName(String bellName) {
		this.bellName = bellName;
	}

	public String getBellName() {
		return bellName;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setHttpPath(String httpPath) {
		this.httpPath = httpPath;
	}

	public String getHttpPath() {
		return httpPath;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setTotleTime(String totleTime) {
		this.totleTime = totleTime;
	}

	public String getTotleTime() {
		return totleTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setTotallength(int totallength) {
		this.totallength = totallength;
	}

	public int getTotallength() {
		return totallength;
	}

	public void setCurrentlength(int currentlength) {
		this.currentlength = currentlength;
	}

	public int getCurrentlength() {
		return currentlength;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setWaitingBarshow(boolean waitingBarshow) {
		this.waitingBarshow = waitingBarshow;
	}

	public boolean isWaitingBarshow() {
		return waitingBarshow;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStart() {
		return start;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setEditName(String editName) {
		this.editName = editName;
	}

	public String getEditName() {
		return editName;
	}

	public void setEditContent(String editContent) {
		this.editContent = editContent;
	}

	public String getEditContent() {
		return editContent;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getGood() {
		return good;
	}

	public void setBad(String bad) {
		this.bad = bad;
	}

	public String getBad() {
		return bad;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

}
