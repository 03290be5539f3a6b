/*
 * Opens and versions the app's local SQLite database through ORMLite, creating one table per
 * entity class when the file is first made and, when the stored schema version is lower than the
 * one declared here, dropping every table and building them again. Callers get data access objects
 * through paired getters: one returns a Dao whose calls throw SQLException, the other a
 * RuntimeExceptionDao that rethrows those as unchecked exceptions. Each getter fills a private
 * field on first use and returns that same object afterwards. close() shuts the helper and empties
 * all those fields, so the next getter call builds fresh ones. The clear methods delete every row
 * of whole tables: one does a full reset and the others clear narrower sets.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.InWarrantyTicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyResource;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Service;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceDetail;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketCustomer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketError;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProduct;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProductData;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProductType;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRepairState;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketState;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Variable;

/**
 * Extends ORMLite's Android open-helper, so the platform calls onCreate or onUpgrade on the first
 * real database access, passing both the raw SQLiteDatabase and an ORMLite ConnectionSource over
 * it.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	/**
	 * File name of the database in the app's private storage; a different name means onCreate runs
	 * again against a new, empty file.
	 */
	private static final String DATABASE_NAME ="vn.com.calrinor.x1022.binhduong.chuyenvien.db";
	/**
	 * The platform compares this with the version stored in the file. Raising it, for example from
	 * 9 to 10, makes existing installs run onUpgrade, which here discards every row in every table
	 * rather than migrating them. A change to an entity's columns needs this bump, because
	 * onCreate never runs again for a file that already exists.
	 */
	private static final int DATABASE_VERSION = 9;

	/**
	 * Every entity has two cache fields, a checked Dao and a RuntimeExceptionDao, both null until
	 * their getter first runs and set back to null by close(). A new entity needs both fields,
	 * both getters, a createTable and a dropTable line, a clearTable line where it belongs, and
	 * two null assignments in close().
	 */
	private Dao<User, Integer> userDao = null;
	private RuntimeExceptionDao<User, Integer> userRuntimeDao = null;
	
	private Dao<SyncingTicket, Integer> syncingTicketDao = null;
	private RuntimeExceptionDao<SyncingTicket, Integer> syncingTicketRuntimeDao = null;
	
	private Dao<TicketContent, Integer> ticketContentDao = null;
	private RuntimeExceptionDao<TicketContent, Integer> ticketContentRuntimeDao = null;
	
	private Dao<TicketCustomer, Integer> ticketCustomerDao = null;
	private RuntimeExceptionDao<TicketCustomer, Integer> ticketCustomerRuntimeDao = null;
	
	private Dao<TicketProductType, Integer> ticketProductTypeDao = null;
	private RuntimeExceptionDao<TicketProductType, Integer> ticketProductTypeRuntimeDao = null;
	
	private Dao<TicketImage, Integer> ticketImageDao = null;
	private RuntimeExceptionDao<TicketImage, Integer> ticketImageRuntimeDao = null;
	
	private Dao<TicketError, Integer> ticketErrorDao = null;
	private RuntimeExceptionDao<TicketError, Integer> ticketErrorRuntimeDao = null;
	
	private Dao<TicketProduct, Integer> ticketProductDao = null;
	private RuntimeExceptionDao<TicketProduct, Integer> ticketProductRuntimeDao = null;
	
	private Dao<TicketProductData, Integer> ticketProductDataDao = null;
	private RuntimeExceptionDao<TicketProductData, Integer> ticketProductDataRuntimeDao = null;
	
	private Dao<TicketState, Integer> ticketStateDao = null;
	private RuntimeExceptionDao<TicketState, Integer> ticketStateRuntimeDao = null;
	
	private Dao<TicketRepairState, Integer> ticketRepairStateDao = null;
	private RuntimeExceptionDao<TicketRepairState, Integer> ticketRepairStateRuntimeDao = null;
	
	private Dao<Notification, Integer> notificationDao = null;
	private RuntimeExceptionDao<Notification, Integer> notificationRuntimeDao = null;
	
	private Dao<ServiceCenter, Integer> serviceCenterDao = null;
	private RuntimeExceptionDao<ServiceCenter, Integer> serviceCenterRuntimeDao = null;
	
	private Dao<Supply, Integer> supplyDao = null;
	private RuntimeExceptionDao<Supply, Integer> supplyRuntimeExceptionDao = null;
	
	private Dao<TicketSupply, Integer> ticketSupplyDao = null;
	private RuntimeExceptionDao<TicketSupply, Integer> ticketSupplyRuntimeExceptionDao = null;
	
	private Dao<Variable, Integer> variableDao = null;
	private RuntimeExceptionDao<Variable, Integer> variableRuntimeExceptionDao = null;
	
	private Dao<TicketRequestReason, Integer> ticketRequestReasonDao = null;
	private RuntimeExceptionDao<TicketRequestReason, Integer> ticketRequestReasonRuntimeExceptionDao = null;
	
	private Dao<TicketSupplyImage, Integer> ticketSupplyImageDao = null;
	private RuntimeExceptionDao<TicketSupplyImage, Integer> ticketSupplyImageRuntimeExceptionDao = null;
	
	private Dao<DataSync, Integer> dataSyncDao = null;
	private RuntimeExceptionDao<DataSync, Integer> dataSyncRuntimeExceptionDao = null;
	
	private Dao<InWarrantyTicketSupply, Integer> inWarrantyTicketSupplyDao = null;
	private RuntimeExceptionDao<InWarrantyTicketSupply, Integer> inWarrantyTicketSupplyRuntimeExceptionDao = null;
	
	private Dao<MyResource, Integer> myResourceDao = null;
	private RuntimeExceptionDao<MyResource, Integer> myResourceRuntimeExceptionDao = null;
	
	private Dao<Service, Integer> serviceDao = null;
	private RuntimeExceptionDao<Service, Integer> serviceRuntimeExceptionDao = null;
	
	private Dao<ServiceDetail, Integer> serviceDetailDao = null;
	private RuntimeExceptionDao<ServiceDetail, Integer> serviceDetailRuntimeExceptionDao = null;
	
	/**
	 * Used only by resetAllData, which passes it to AppUtil.removeAllAppData after the tables are
	 * cleared; the helper holds this reference for its whole lifetime.
	 */
	private Context mContext;
	
	/**
	 * Passing null as the cursor factory keeps the platform default. The superclass opens the file
	 * lazily, so onCreate and onUpgrade run on first use rather than inside this constructor.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * Runs when the database file does not exist yet, and again at the end of onUpgrade. It
	 * creates 23 tables from the annotated entity classes; createTable fails on a table that
	 * already exists, so onUpgrade must drop each of them before calling here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, SyncingTicket.class);
			TableUtils.createTable(connectionSource, TicketCustomer.class);
			TableUtils.createTable(connectionSource, TicketImage.class);
			TableUtils.createTable(connectionSource, TicketError.class);
			TableUtils.createTable(connectionSource, TicketSupplyImage.class);
			TableUtils.createTable(connectionSource, TicketSupply.class);
			TableUtils.createTable(connectionSource, InWarrantyTicketSupply.class);
			TableUtils.createTable(connectionSource, TicketProduct.class);
			TableUtils.createTable(connectionSource, TicketProductType.class);
			TableUtils.createTable(connectionSource, TicketProductData.class);
			TableUtils.createTable(connectionSource, MyResource.class);
			TableUtils.createTable(connectionSource, ServiceDetail.class);
			TableUtils.createTable(connectionSource, Service.class);
			TableUtils.createTable(connectionSource, TicketContent.class);
			TableUtils.createTable(connectionSource, TicketState.class);
			TableUtils.createTable(connectionSource, TicketRepairState.class);
			TableUtils.createTable(connectionSource, Notification.class);
			TableUtils.createTable(connectionSource, ServiceCenter.class);
			TableUtils.createTable(connectionSource, Supply.class);
			TableUtils.createTable(connectionSource, Variable.class);
			TableUtils.createTable(connectionSource, TicketRequestReason.class);
			TableUtils.createTable(connectionSource, DataSync.class);
		} catch (SQLException e) {
			// The first table that fails stops the rest. The platform runs onCreate inside a
			// transaction, so rethrowing unchecked rolls back the tables already made and leaves
			// the version unset, and the next open starts over.
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
		}
	}

	/**
	 * Called when the stored version is below DATABASE_VERSION. It takes the same path whatever
	 * the old and new numbers are: drop all 23 tables, then rebuild through onCreate, so all local
	 * rows are lost on each schema bump. The true flag makes dropTable ignore errors, so a table
	 * that an older schema never had does not stop the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, SyncingTicket.class, true);
			TableUtils.dropTable(connectionSource, TicketCustomer.class, true);
			TableUtils.dropTable(connectionSource, TicketImage.class, true);
			TableUtils.dropTable(connectionSource, TicketError.class, true);
			TableUtils.dropTable(connectionSource, TicketSupplyImage.class, true);
			TableUtils.dropTable(connectionSource, TicketSupply.class, true);
			TableUtils.dropTable(connectionSource, InWarrantyTicketSupply.class, true);
			TableUtils.dropTable(connectionSource, TicketProductType.class, true);
			TableUtils.dropTable(connectionSource, TicketProductData.class, true);
			TableUtils.dropTable(connectionSource, TicketProduct.class, true);
			TableUtils.dropTable(connectionSource, MyResource.class, true);
			TableUtils.dropTable(connectionSource, ServiceDetail.class, true);
			TableUtils.dropTable(connectionSource, Service.class, true);
			TableUtils.dropTable(connectionSource, TicketContent.class, true);
			TableUtils.dropTable(connectionSource, TicketState.class, true);
			TableUtils.dropTable(connectionSource, TicketRepairState.class, true);
			TableUtils.dropTable(connectionSource, Notification.class, true);
			TableUtils.dropTable(connectionSource, ServiceCenter.class, true);
			TableUtils.dropTable(connectionSource, Supply.class, true);
			TableUtils.dropTable(connectionSource, Variable.class, true);
			TableUtils.dropTable(connectionSource, TicketRequestReason.class, true);
			TableUtils.dropTable(connectionSource, DataSync.class, true);
			// Rebuilds the schema inside the same upgrade transaction. The class lists here and in
			// onCreate must match: a class created there but not dropped here makes createTable
			// fail on the existing table.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			// Rethrowing unchecked rolls back the upgrade transaction, so the old tables and the
			// old version number stay, and the upgrade is tried again on the next open.
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
		}
	}
	
	// -------------------------------------------------------
	// get a dao
	public Dao<User, Integer> getUserDao() throws SQLException {
		// Lazy cache: the first call asks the superclass for the DAO and stores it, and later
		// calls return that same object until close() empties the field. If getDao throws, the
		// field stays null and the SQLException reaches the caller, so the next call simply tries
		// again. Every getter below follows this pattern.
		if (userDao == null) {
			userDao = getDao(User.class);
		}
		return userDao;
	}
	
	/**
	 * Kept apart from the field behind getSyncingTicketRuntimeDao; both objects work on the same
	 * SyncingTicket table, so rows written through one are read back through the other.
	 */
	public Dao<SyncingTicket, Integer> getSyncingTicketDao() throws SQLException {
		if (syncingTicketDao == null) {
			syncingTicketDao = getDao(SyncingTicket.class);
		}
		return syncingTicketDao;
	}
	
	public Dao<TicketContent, Integer> getTicketContentDao() throws SQLException {
		if (ticketContentDao == null) {
			ticketContentDao = getDao(TicketContent.class);
		}
		return ticketContentDao;
	}
	
	public Dao<TicketCustomer, Integer> getTicketCustomerDao() throws SQLException {
		if (ticketCustomerDao == null) {
			ticketCustomerDao = getDao(TicketCustomer.class);
		}
		return ticketCustomerDao;
	}
	
	public Dao<TicketProduct, Integer> getTicketProductDao() throws SQLException {
		if (ticketProductDao == null) {
			ticketProductDao = getDao(TicketProduct.class);
		}
		return ticketProductDao;
	}
	
	/**
	 * TicketState rows survive clearSavedTicket; among the clear methods only resetAllData empties
	 * this table.
	 */
	public Dao<TicketState, Integer> getTicketStateDao() throws SQLException {
		if (ticketStateDao == null) {
			ticketStateDao = getDao(TicketState.class);
		}
		return ticketStateDao;
	}
	
	public Dao<TicketProductType, Integer> getTicketProductTypeDao() throws SQLException {
		if (ticketProductTypeDao == null) {
			ticketProductTypeDao = getDao(TicketProductType.class);
		}
		return ticketProductTypeDao;
	}
	
	/**
	 * TicketImage rows are emptied by clearSavedTicket and resetAllData, while TicketSupplyImage,
	 * read through getTicketSupplyImageDao, is emptied only by resetAllData.
	 */
	public Dao<TicketImage, Integer> getTicketImageDao() throws SQLException {
		if (ticketImageDao == null) {
			ticketImageDao = getDao(TicketImage.class);
		}
		return ticketImageDao;
	}
	
	public Dao<TicketError, Integer> getTicketErrorDao() throws SQLException {
		if (ticketErrorDao == null) {
			ticketErrorDao = getDao(TicketError.class);
		}
		return ticketErrorDao;
	}
	
	public Dao<TicketProductData, Integer> getTicketProductDataDao() throws SQLException {
		if (ticketProductDataDao == null) {
			ticketProductDataDao = getDao(TicketProductData.class);
		}
		return ticketProductDataDao;
	}
	
	/**
	 * TicketRepairState has its own clear method, clearSavedTicketRepairState, and
	 * clearSavedTicket does not touch it, so callers wanting both tables empty must call both.
	 */
	public Dao<TicketRepairState, Integer> getTicketRepairStateDao() throws SQLException {
		if (ticketRepairStateDao == null) {
			ticketRepairStateDao = getDao(TicketRepairState.class);
		}
		return ticketRepairStateDao;
	}
	
	/**
	 * Pairs with clearSavedNotifications, which empties this table without dropping it, so this
	 * cached DAO stays usable afterwards.
	 */
	public Dao<Notification, Integer> getNotificationDao() throws SQLException {
		if (notificationDao == null) {
			notificationDao = getDao(Notification.class);
		}
		return notificationDao;
	}
	
	public Dao<ServiceCenter, Integer> getServiceCenterDao() throws SQLException {
		if (serviceCenterDao == null) {
			serviceCenterDao = getDao(ServiceCenter.class);
		}
		return serviceCenterDao;
	}
	
	public Dao<Supply, Integer> getSupplyDao() throws SQLException {
		if (supplyDao == null) {
			supplyDao = getDao(Supply.class);
		}
		return supplyDao;
	}
	
	/**
	 * TicketSupply keeps its rows through clearSavedTicket and clearSupplies; among the clear
	 * methods only resetAllData empties it.
	 */
	public Dao<TicketSupply, Integer> getTicketSupplyDao() throws SQLException {
		if (ticketSupplyDao == null) {
			ticketSupplyDao = getDao(TicketSupply.class);
		}
		return ticketSupplyDao;
	}
	
	public Dao<Variable, Integer> getVariableDao() throws SQLException {
		if (variableDao == null) {
			variableDao = getDao(Variable.class);
		}
		return variableDao;
	}
	
	public Dao<TicketRequestReason, Integer> getTicketRequestReasonDao() throws SQLException {
		if (ticketRequestReasonDao == null) {
			ticketRequestReasonDao = getDao(TicketRequestReason.class);
		}
		return ticketRequestReasonDao;
	}
	
	/**
	 * DataSync rows are emptied only by resetAllData, so what is read through this DAO outlives a
	 * clearSavedTicket.
	 */
	public Dao<DataSync, Integer> getDataSyncDao() throws SQLException {
		if (dataSyncDao == null) {
			dataSyncDao = getDao(DataSync.class);
		}
		return dataSyncDao;
	}
	
	public Dao<TicketSupplyImage, Integer> getTicketSupplyImageDao() throws SQLException {
		if (ticketSupplyImageDao == null) {
			ticketSupplyImageDao = getDao(TicketSupplyImage.class);
		}
		return ticketSupplyImageDao;
	}
	
	/**
	 * InWarrantyTicketSupply keeps its rows through clearSavedTicket; only resetAllData, or a
	 * schema bump through onUpgrade, removes them.
	 */
	public Dao<InWarrantyTicketSupply, Integer> getInWarrantyTicketSupplyDao() throws SQLException {
		if (inWarrantyTicketSupplyDao == null) {
			inWarrantyTicketSupplyDao = getDao(InWarrantyTicketSupply.class);
		}
		return inWarrantyTicketSupplyDao;
	}
	
	/**
	 * MyResource is among the ten tables clearSavedTicket empties, so rows read here disappear
	 * together with the saved ticket content.
	 */
	public Dao<MyResource, Integer> getMyResourceDao() throws SQLException {
		if (myResourceDao == null) {
			myResourceDao = getDao(MyResource.class);
		}
		return myResourceDao;
	}
	
	
	/**
	 * Service and ServiceDetail are cleared side by side by both clearSavedTicket and
	 * resetAllData, so when those clears succeed neither table is emptied without the other.
	 */
	public Dao<Service, Integer> getServiceDao() throws SQLException {
		if (serviceDao == null) {
			serviceDao = getDao(Service.class);
		}
		return serviceDao;
	}
	
	public Dao<ServiceDetail, Integer> getServiceDetailDao() throws SQLException {
		if (serviceDetailDao == null) {
			serviceDetailDao = getDao(ServiceDetail.class);
		}
		return serviceDetailDao;
	}
	

	// -------------------------------------------------------------
	// get runtime exception dao
	public RuntimeExceptionDao<User, Integer> getUserRuntimeDao() {
		// Same lazy cache as the checked getters, but the returned object turns each SQLException
		// from its calls into an unchecked RuntimeException, so callers need no try/catch and a
		// failed query propagates unless caught. getRuntimeExceptionDao also throws unchecked when
		// the DAO cannot be built, leaving the field null for the next attempt.
		if (userRuntimeDao == null) {
			userRuntimeDao = getRuntimeExceptionDao(User.class);
		}
		return userRuntimeDao;
	}
	
	public RuntimeExceptionDao<SyncingTicket, Integer> getSyncingTicketRuntimeDao() {
		if (syncingTicketRuntimeDao == null) {
			syncingTicketRuntimeDao = getRuntimeExceptionDao(SyncingTicket.class);
		}
		return syncingTicketRuntimeDao;
	}
	
	public RuntimeExceptionDao<TicketCustomer, Integer> getTicketCustomerRuntimeDao() {
		if (ticketCustomerRuntimeDao == null) {
			ticketCustomerRuntimeDao = getRuntimeExceptionDao(TicketCustomer.class);
		}
		return ticketCustomerRuntimeDao;
	}
	
	public RuntimeExceptionDao<TicketProduct, Integer> getTicketProductRuntimeDao() {
		if (ticketProductRuntimeDao == null) {
			ticketProductRuntimeDao = getRuntimeExceptionDao(TicketProduct.class);
		}
		return ticketProductRuntimeDao;
	}
	
	public RuntimeExceptionDao<TicketContent, Integer> getTicketContentRuntimeDao() {
		if (ticketContentRuntimeDao == null) {
			ticketContentRuntimeDao = getRuntimeExceptionDao(TicketContent.class);
		}
		return ticketContentRuntimeDao;
	}
	
	public RuntimeExceptionDao<TicketState, Integer> getTicketStateRuntimeDao() {
		if (ticketStateRuntimeDao == null) {
			ticketStateRuntimeDao = getRuntimeExceptionDao(TicketState.class);
		}
		return ticketStateRuntimeDao;
	}
	
	public RuntimeExceptionDao<TicketProductType, Integer> getTicketProductTypeRuntimeDao() {
		if (ticketProductTypeRuntimeDao == null) {
			ticketProductTypeRuntimeDao = getRuntimeExceptionDao(TicketProductType.class);
		}
		return ticketProductTypeRuntimeDao;
	}

	public RuntimeExceptionDao<TicketProductData, Integer> getTicketProductDataRuntimeDao() {
		if (ticketProductDataRuntimeDao == null) {
			ticketProductDataRuntimeDao = getRuntimeExceptionDao(TicketProductData.class);
		}
		return ticketProductDataRuntimeDao;
	}
	
	public RuntimeExceptionDao<TicketImage, Integer> getTicketImageRuntimeDao() {
		if (ticketImageRuntimeDao == null) {
			ticketImageRuntimeDao = getRuntimeExceptionDao(TicketImage.class);
		}
		return ticketImageRuntimeDao;
	}
	
	public RuntimeExceptionDao<TicketError, Integer> getTicketErrorRuntimeDao() {
		if (ticketErrorRuntimeDao == null) {
			ticketErrorRuntimeDao = getRuntimeExceptionDao(TicketError.class);
		}
		return ticketErrorRuntimeDao;
	}

	public RuntimeExceptionDao<TicketRepairState, Integer> getTicketRepairStateRuntimeDao() {
		if (ticketRepairStateRuntimeDao == null) {
			ticketRepairStateRuntimeDao = getRuntimeExceptionDao(TicketRepairState.class);
		}
		return ticketRepairStateRuntimeDao;
	}
	
	
	public RuntimeExceptionDao<Notification, Integer> getNotificationRuntimeDao() {
		if (notificationRuntimeDao == null) {
			notificationRuntimeDao = getRuntimeExceptionDao(Notification.class);
		}
		return notificationRuntimeDao;
	}
	
	public RuntimeExceptionDao<ServiceCenter, Integer> getServiceCenterRuntimeDao() {
		if (serviceCenterRuntimeDao == null) {
			serviceCenterRuntimeDao = getRuntimeExceptionDao(ServiceCenter.class);
		}
		return serviceCenterRuntimeDao;
	}
	
	/**
	 * Supply rows are emptied by resetAllData and by clearSupplies; the table itself stays, so
	 * this cached wrapper keeps working on the emptied table.
	 */
	public RuntimeExceptionDao<Supply, Integer> getSupplyRuntimeExceptionDao() {
		if (supplyRuntimeExceptionDao == null) {
			supplyRuntimeExceptionDao = getRuntimeExceptionDao(Supply.class);
		}
		return supplyRuntimeExceptionDao;
	}
	
	public RuntimeExceptionDao<TicketSupply, Integer> getTicketSupplyRuntimeExceptionDao() {
		if (ticketSupplyRuntimeExceptionDao == null) {
			ticketSupplyRuntimeExceptionDao = getRuntimeExceptionDao(TicketSupply.class);
		}
		return ticketSupplyRuntimeExceptionDao;
	}

	public RuntimeExceptionDao<Variable, Integer> getVariableRuntimeExceptionDao() {
		if (variableRuntimeExceptionDao == null) {
			variableRuntimeExceptionDao = getRuntimeExceptionDao(Variable.class);
		}
		return variableRuntimeExceptionDao;
	}
	
	public RuntimeExceptionDao<TicketRequestReason, Integer> getTicketRequestReasonRuntimeExceptionDao() {
		if (ticketRequestReasonRuntimeExceptionDao == null) {
			ticketRequestReasonRuntimeExceptionDao = getRuntimeExceptionDao(TicketRequestReason.class);
		}
		return ticketRequestReasonRuntimeExceptionDao;
	}
	
	/**
	 * Backed by dataSyncRuntimeExceptionDao, one of the fields close() resets.
	 */
	public RuntimeExceptionDao<DataSync, Integer> getDataSyncRunTimeDao() {
		if (dataSyncRuntimeExceptionDao == null) {
			dataSyncRuntimeExceptionDao = getRuntimeExceptionDao(DataSync.class);
		}
		return dataSyncRuntimeExceptionDao;
	}
	
	public RuntimeExceptionDao<TicketSupplyImage, Integer> getTicketSupplyImageRuntimeExceptionDao() {
		if (ticketSupplyImageRuntimeExceptionDao == null) {
			ticketSupplyImageRuntimeExceptionDao = getRuntimeExceptionDao(TicketSupplyImage.class);
		}
		return ticketSupplyImageRuntimeExceptionDao;
	}

	public RuntimeExceptionDao<InWarrantyTicketSupply, Integer> getInWarrantyTicketSupplyRuntimeExceptionDao() {
		if (inWarrantyTicketSupplyRuntimeExceptionDao == null) {
			inWarrantyTicketSupplyRuntimeExceptionDao = getRuntimeExceptionDao(InWarrantyTicketSupply.class);
		}
		return inWarrantyTicketSupplyRuntimeExceptionDao;
	}
	
	public RuntimeExceptionDao<MyResource, Integer> getMyResourceRuntimeExceptionDao() {
		if (myResourceRuntimeExceptionDao == null) {
			myResourceRuntimeExceptionDao = getRuntimeExceptionDao(MyResource.class);
		}
		return myResourceRuntimeExceptionDao;
	}
	
	public RuntimeExceptionDao<Service, Integer> getServiceRuntimeExceptionDao() {
		if (serviceRuntimeExceptionDao == null) {
			serviceRuntimeExceptionDao = getRuntimeExceptionDao(Service.class);
		}
		return serviceRuntimeExceptionDao;
	}
	
	/**
	 * Each getter touches only its own field, so the order of these getters has no effect on what
	 * they return.
	 */
	public RuntimeExceptionDao<ServiceDetail, Integer> getServiceDetailRuntimeExceptionDao() {
		if (serviceDetailRuntimeExceptionDao == null) {
			serviceDetailRuntimeExceptionDao = getRuntimeExceptionDao(ServiceDetail.class);
		}
		return serviceDetailRuntimeExceptionDao;
	}
	
	// -------------------------------------------------------------
	// clear data
	public void resetAllData() {
		// Empties all 23 tables in turn, then calls AppUtil.removeAllAppData. The first clearTable
		// that throws stops the sequence: its stack trace is printed and swallowed, later tables
		// keep their rows, removeAllAppData is skipped, and the caller gets no sign of failure.
		// When getConnectionSource() returns null nothing happens at all. Unlike onUpgrade, the
		// tables and schema version stay, so cached DAOs remain usable.
		if (getConnectionSource() != null) {
			try {
				TableUtils.clearTable(getConnectionSource(), User.class);
				TableUtils.clearTable(getConnectionSource(), TicketContent.class);
				TableUtils.clearTable(getConnectionSource(), SyncingTicket.class);
				TableUtils.clearTable(getConnectionSource(), TicketState.class);
				TableUtils.clearTable(getConnectionSource(), TicketProduct.class);
				TableUtils.clearTable(getConnectionSource(), TicketProductType.class);
				TableUtils.clearTable(getConnectionSource(), TicketCustomer.class);
				TableUtils.clearTable(getConnectionSource(), TicketError.class);
				TableUtils.clearTable(getConnectionSource(), TicketImage.class);
				TableUtils.clearTable(getConnectionSource(), TicketProductData.class);
				TableUtils.clearTable(getConnectionSource(), TicketRepairState.class);
				TableUtils.clearTable(getConnectionSource(), Notification.class);
				TableUtils.clearTable(getConnectionSource(), ServiceCenter.class);
				TableUtils.clearTable(getConnectionSource(), Supply.class);
				TableUtils.clearTable(getConnectionSource(), TicketSupply.class);
				TableUtils.clearTable(getConnectionSource(), Variable.class);
				TableUtils.clearTable(getConnectionSource(), TicketRequestReason.class);
				TableUtils.clearTable(getConnectionSource(), DataSync.class);
				TableUtils.clearTable(getConnectionSource(), TicketSupplyImage.class);
				TableUtils.clearTable(getConnectionSource(), InWarrantyTicketSupply.class);
				TableUtils.clearTable(getConnectionSource(), MyResource.class);
				TableUtils.clearTable(getConnectionSource(), ServiceDetail.class);
				TableUtils.clearTable(getConnectionSource(), Service.class);
				// Reached only after all 23 clears succeed, since it shares their try block.
				AppUtil.removeAllAppData(mContext);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears ten tables, from TicketContent down to Service, and leaves User, SyncingTicket,
	 * TicketState, TicketRepairState, TicketSupply, TicketSupplyImage, InWarrantyTicketSupply,
	 * Notification, ServiceCenter, Supply, Variable, TicketRequestReason and DataSync untouched.
	 * Each clear is a separate statement with no transaction around them, so a failure midway
	 * leaves the earlier tables empty and the later ones full, and the exception is only printed.
	 */
	public void clearSavedTicket() {
		if (getConnectionSource() != null) {
			try {
				TableUtils.clearTable(getConnectionSource(), TicketContent.class);
				TableUtils.clearTable(getConnectionSource(), TicketCustomer.class);
				TableUtils.clearTable(getConnectionSource(), TicketError.class);
				TableUtils.clearTable(getConnectionSource(), TicketImage.class);
				TableUtils.clearTable(getConnectionSource(), TicketProduct.class);
				TableUtils.clearTable(getConnectionSource(), TicketProductType.class);
				TableUtils.clearTable(getConnectionSource(), TicketProductData.class);
				TableUtils.clearTable(getConnectionSource(), MyResource.class);
				TableUtils.clearTable(getConnectionSource(), ServiceDetail.class);
				TableUtils.clearTable(getConnectionSource(), Service.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Empties only TicketRepairState, which clearSavedTicket leaves alone, so the two calls are
	 * independent and can run in either order.
	 */
	public void clearSavedTicketRepairState() {
		if (getConnectionSource() != null) {
			try {
				TableUtils.clearTable(getConnectionSource(), TicketRepairState.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Like the other single-table clears below, a SQLException is printed and swallowed, so the
	 * caller cannot tell whether rows remain, and a null connection source makes the call a no-op.
	 */
	public void clearSupplies() {
		if (getConnectionSource() != null) {
			try {
				TableUtils.clearTable(getConnectionSource(), Supply.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the TicketRequestReason rows but keeps the table, so getTicketRequestReasonDao and
	 * its runtime counterpart keep working against an empty table.
	 */
	public void clearTicketRequestReason() {
		if (getConnectionSource() != null) {
			try {
				TableUtils.clearTable(getConnectionSource(), TicketRequestReason.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Empties Notification only; resetAllData clears it as well, along with every other table.
	 */
	public void clearSavedNotifications() {
		if (getConnectionSource() != null) {
			try {
				TableUtils.clearTable(getConnectionSource(), Notification.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Empties ServiceCenter only; the cached DAOs for it stay valid because the table is not
	 * dropped.
	 */
	public void clearServiceCenter() {
		if (getConnectionSource() != null) {
			try {
				TableUtils.clearTable(getConnectionSource(), ServiceCenter.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the connection source through the superclass first, then forgets all 46 cached DAOs,
	 * so a later getter call on this helper asks getDao again rather than returning an object
	 * built over the closed connection source. mContext is kept.
	 */
	@Override
	public void close() {
		super.close();
		// A field added for a new entity must also be nulled here, or its getter keeps returning
		// the DAO from before the close.
		userDao = null;
		userRuntimeDao = null;
		ticketContentDao = null;
		ticketContentRuntimeDao = null;
		syncingTicketDao = null;
		syncingTicketRuntimeDao = null;
		ticketStateDao = null;
		ticketStateRuntimeDao = null;
		ticketCustomerDao = null;
		ticketCustomerRuntimeDao = null;
		ticketProductDao = null;
		ticketProductRuntimeDao = null;
		ticketProductTypeDao =  null;
		ticketProductTypeRuntimeDao =  null;
		ticketErrorDao =  null;
		ticketErrorRuntimeDao =  null;
		ticketImageDao =  null;
		ticketImageRuntimeDao =  null;
		ticketProductDataDao = null;
		ticketProductDataRuntimeDao = null;
		ticketRepairStateDao = null;
		ticketRepairStateRuntimeDao = null;
		notificationDao = null;
		notificationRuntimeDao = null;
		serviceCenterDao = null;
		serviceCenterRuntimeDao = null;
		variableDao = null;
		variableRuntimeExceptionDao = null;
		ticketRequestReasonDao = null;
		ticketRequestReasonRuntimeExceptionDao = null;
		dataSyncDao = null;
		dataSyncRuntimeExceptionDao = null;
		ticketSupplyDao = null;
		ticketSupplyRuntimeExceptionDao = null;
		ticketSupplyImageDao = null;
		ticketSupplyImageRuntimeExceptionDao = null;
		supplyDao = null;
		supplyRuntimeExceptionDao = null;
		inWarrantyTicketSupplyDao = null;
		inWarrantyTicketSupplyRuntimeExceptionDao = null;
		myResourceDao = null;
		myResourceRuntimeExceptionDao = null;
		serviceDao = null;
		serviceRuntimeExceptionDao = null;
		serviceDetailDao = null;
		serviceDetailRuntimeExceptionDao = null;
	}

}
