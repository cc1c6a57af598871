package br.com.sylabex.components.i32;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.i32.dtx.DataSitePersistable;
import br.com.sylabex.components.i32.dtx.SeareachApp;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsImportFiles;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.Section;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class JLanyard {

	public enum CompressionLevel {
		None, Medium, High
	}

	public static final short SEASIG = 0x7849; // Lanyard Magic Word
	public static final short VERSION_7 = 0x0007; // File Version
	public static final short VERSION_8 = 0x0008; // File Version
	public static final short VERSION_9 = 0x0009; // File Version

	// file Header
	protected POIFSFileSystem _fs;
	protected DirectoryEntry _root;

	protected byte[] _user;
	protected byte[] _admin;
	protected byte[] _descriptionStr;
	protected byte[] _defaultLocal;
	protected byte[] _returnAddress;
	protected byte[] _defaultRemote;
	protected byte[] _adminOverwrite;
	protected short _demoFlag;
	protected int _versionOfContent;

	// Root streams
	protected DirectoryEntry _formStorage;
	private DirectoryEntry _dataStorage;
	protected DirectoryEntry _matrixStorage;
	protected DirectoryEntry _embeddedStorage;
	protected SummaryInformation _summaryInformation;
	protected PropertySet _extraFormInformation;

	// form list
	protected HashMap<String, String> _formLongNames = new HashMap<String, String>();
	protected HashMap<String, String> _formShortNames = new HashMap<String, String>();
	public HashMap<String, JLanForm> _formList = new HashMap<String, JLanForm>();

	// data set list
	protected HashMap<String, String> _dataSetLongNames = new HashMap<String, String>();
	public LinkedHashMap<String, SeareachApp> _dataSetList = new LinkedHashMap<String, SeareachApp>();

	public byte[] _camberTransactionInfoStream = null;
	public byte[] _camberTransactionInfoStreamSubForms = null;
	public static boolean _isLocked = false;
	public static String _password = "";

	private boolean _isSubForm = false;

	public CompressionLevel _CompressionFlag;

	class LanFileHeader {
		short fileID;
		short version;
		short fileFlags;

		@SuppressWarnings("unused")
		boolean read(byte[] buff) {
			ByteBuffer bb = ByteBuffer.wrap(buff);
			bb.order(ByteOrder.LITTLE_ENDIAN);

			fileID = bb.getShort();
			version = bb.getShort(); // read in the file version
			fileFlags = bb.getShort();

			_CompressionFlag = version == VERSION_9 ? CompressionLevel.High
					: (version == VERSION_8 ? CompressionLevel.Medium : CompressionLevel.None);

			short userlen = 0;
			short admlen = 0;

			byte[] target = new byte[4];
			ByteBuffer bfTarget = ByteBuffer.wrap(target);
			bfTarget.order(ByteOrder.LITTLE_ENDIAN);

			if (!RWScramble(false, bfTarget, 2, bb))
				return false;

			bfTarget.rewind();
			userlen = bfTarget.getShort();

			if (userlen > 0) {
				_user = new byte[userlen];
				ByteBuffer userByteBuf = ByteBuffer.wrap(_user);
				RWScramble(false, userByteBuf, userlen, bb);
			}

			if (!RWScramble(false, bfTarget, 2, bb))
				return false;

			bfTarget.rewind();
			admlen = bfTarget.getShort();

			if (admlen > 0) {
				_admin = new byte[admlen];
				ByteBuffer admByteBuf = ByteBuffer.wrap(_admin);
				RWScramble(false, admByteBuf, admlen, bb);
			}

			short lengthLocal = 0;
			short lengthRemote = 0;

			if (!RWScramble(false, bfTarget, 2, bb))
				return false;

			bfTarget.rewind();
			lengthLocal = bfTarget.getShort();

			if (lengthLocal > 0) {
				_defaultLocal = new byte[lengthLocal];
				ByteBuffer localLengthByteBuf = ByteBuffer.wrap(_defaultLocal);
				RWScramble(false, localLengthByteBuf, lengthLocal, bb);
			}

			if (!RWScramble(false, bfTarget, 2, bb))
				return false;

			bfTarget.rewind();
			lengthRemote = bfTarget.getShort();

			if (lengthRemote > 0) {
				_defaultRemote = new byte[lengthRemote];
				ByteBuffer remoteLengthBuffer = ByteBuffer.wrap(_defaultRemote);
				RWScramble(false, remoteLengthBuffer, lengthRemote, bb);
			}

			short LengthDescription = 0;
			short LengthReturnAddress = 0;

			if (!RWScramble(false, bfTarget, 2, bb)) {
				return false;
			}

			bfTarget.rewind();
			LengthDescription = bfTarget.getShort();
			if (LengthDescription > 0) {
				_descriptionStr = new byte[LengthDescription];
				ByteBuffer descriptionBuffer = ByteBuffer
						.wrap(_descriptionStr);
				RWScramble(false, descriptionBuffer, LengthDescription, bb);
			}

			if (!RWScramble(false, bfTarget, 2, bb)) {
				return false;
			}

			bfTarget.rewind();
			LengthReturnAddress = bfTarget.getShort();

			if (LengthReturnAddress > 0) {
				_returnAddress = new byte[LengthReturnAddress];
				ByteBuffer localBuffer = ByteBuffer.wrap(_returnAddress);
				RWScramble(false, localBuffer, LengthReturnAddress, bb);
			}

			if (!RWScramble(false, bfTarget, 2, bb)) {
				return false;
			}

			bfTarget.rewind();
			_demoFlag = bfTarget.getShort();

			short LengthAdminOverwrite = 0;

			if (!RWScramble(false, bfTarget, 2, bb)) {
				return false;
			}

			bfTarget.rewind();
			LengthAdminOverwrite = bfTarget.getShort();

			if (LengthAdminOverwrite > 0) {
				_adminOverwrite = new byte[LengthAdminOverwrite];
				ByteBuffer localBuffer = ByteBuffer.wrap(_adminOverwrite);
				RWScramble(false, localBuffer, LengthAdminOverwrite, bb);
			}

			if (!RWScramble(false, bfTarget, 4, bb)) {
				return false;
			}

			bfTarget.rewind();
			_versionOfContent = bfTarget.getInt();

			return true;
		}

	}

	LanFileHeader _localFileDescription = new LanFileHeader();

	public boolean RWScramble(boolean isWriting, ByteBuffer Target,
			int Count, ByteBuffer Stream) {
		if (!Stream.hasRemaining()) {
			return false;
		}
		int key;
		int score;
		int i = 0;
		byte[] dst = Target.array();
		try {
			if (!isWriting) {
				key = Stream.position();
				Stream.get(dst, 0, Count);
				score = Count;
				while (score-- > 0) {
					dst[i] = GetScramble(dst[i], key++);
					i++;
				}
			}
		} catch (BufferUnderflowException e) {
			return false;
		}
		return true;
	}

	protected byte GetScramble(byte data, int key) {

		if (_localFileDescription.fileFlags == 0x0001) {
			data = (byte) (data ^ (byte) (key % (byte) (_localFileDescription.fileID & 0xFF)));
			data = (byte) (data ^ (byte) ((_localFileDescription.fileID >> 8) & 0xFF));
		}
		return data;
	}

	private interface StoreNames {
		void store(String shortName, String longName);
	}

	private class StoreFormNames implements StoreNames {
		public void store(String shortName, String longName) {
			_formLongNames.put(shortName, longName);
			_formShortNames.put(longName, shortName);
		}
	}

	private class StoreDatasetNames implements StoreNames {
		public void store(String shortName, String longName) {
			_dataSetLongNames.put(shortName, longName);
		}
	}

	@SuppressWarnings("unused")
	protected void EnumLongNames(DocumentInputStream entry, StoreNames names) {

		try {

			byte[] stream = new byte[entry.available()];

			entry.read(stream);

			ByteBuffer BBstream = ByteBuffer.wrap(stream);
			// store length
			byte[] buf = new byte[2];
			ByteBuffer bbs = ByteBuffer.wrap(buf);
			bbs.order(ByteOrder.LITTLE_ENDIAN);

			short length = 0;

			while (RWScramble(false, bbs, 2, BBstream)) {
				bbs.rewind();
				length = bbs.getShort();

				if (length > 0) {
					ByteBuffer bbAnsiStr = ByteBuffer
							.wrap(new byte[length]);

					RWScramble(false, bbAnsiStr, length, BBstream);

					String shortName = bytesToString(bbAnsiStr.array());
					RWScramble(false, bbs, 2, BBstream);
					bbs.rewind();
					length = bbs.getShort();

					bbAnsiStr = ByteBuffer.wrap(new byte[length]);

					RWScramble(false, bbAnsiStr, length, BBstream);

					String longName = bytesToString(bbAnsiStr.array());

					names.store(shortName, longName);

				}

			}

		} catch (Exception e) {
		}

	}

	protected String bytesToString(byte[] data) {

		int len = data.length;
		char[] bar = new char[len];

		for (int i = 0; i < len; i++)
			bar[i] = (char) (data[i] & 0xFF);

		return new String(bar, 0, len);
	}

	@SuppressWarnings("unused")
	private boolean EnumForms() {
		Iterator<?> iter = _formStorage.getEntries();

		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();

			if (entry.isDirectoryEntry()) {
				DirectoryEntry dirEntry = (DirectoryEntry) entry;
				String name = dirEntry.getName();
				String longName = _formLongNames.get(name);

				JLanForm lanForm = new JLanForm(name, longName, this);

				if (!lanForm.initialize()) {
					return false;
				}

				if (_isSubForm) {
					_formList.put(lanForm._name.toLowerCase(), lanForm);
				} else {
					_formList.put(lanForm._name, lanForm);
				}

				lanForm.enumPages();

			}
		}
		return true;
	}

	public boolean EnumDataSet() {
		DirectoryEntry camberEntry = null;

		try {
			camberEntry = (DirectoryEntry) get_dataStorage().getEntry("Camber");			
		} catch (java.io.FileNotFoundException e) {

		}

		if (camberEntry != null) {
			Iterator<?> iter = camberEntry.getEntries();

			while (iter.hasNext()) {
				Entry entry = (Entry) iter.next();

				if (entry.isDirectoryEntry()) {
					DirectoryEntry dirEntry = (DirectoryEntry) entry;
					String name = dirEntry.getName();
					String longName = _dataSetLongNames.get(name);

					SeareachApp dataSet = new SeareachApp(name, longName, this);

					if (!dataSet.load()) {

					}

					_dataSetList.put(dataSet._name, dataSet);

				}
			}
		}

		return true;
	}

	public void Open(String strZfxPath, String User,
			@SuppressWarnings("unused") String Admin) {

		File fzfx = new File(strZfxPath);
		if (strZfxPath.toString().toLowerCase().endsWith("subforms.zfx")) {
			this._isSubForm = true;
		} else {
			this._isSubForm = false;
		}
		Open(fzfx, User, Admin);

	}

	public void Open(File zfxFile, String User,
			@SuppressWarnings("unused") String Admin) {

		if (zfxFile.toString().toLowerCase().endsWith("subforms.zfx")) {
			this._isSubForm = true;
		} else {
			this._isSubForm = false;
		}

		try {
			InputStream stream = new FileInputStream(zfxFile);
			Open(stream, User, Admin);

			if (zfxFile.toString().toLowerCase().endsWith("subforms.zfx")) {

				this._camberTransactionInfoStreamSubForms = loadCamberTransactionInfo();

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void Open(InputStream zstream, String User,
			@SuppressWarnings("unused") String Admin) {

		try {

			_fs = new POIFSFileSystem(zstream);
			_root = _fs.getRoot();

			_formStorage = (DirectoryEntry) _root.getEntry("Form Sets");
			set_dataStorage((DirectoryEntry) _root.getEntry("Data Sets"));
			_matrixStorage = (DirectoryEntry) _root.getEntry("Matrix Sets");
			_embeddedStorage = (DirectoryEntry) _root.getEntry("Embedded");

			DocumentEntry Description = (DocumentEntry) _root
					.getEntry("Description");
			DocumentInputStream stream = new DocumentInputStream(Description);

			byte[] bufDescr = new byte[stream.available()];
			stream.read(bufDescr);
			stream.close();
			_localFileDescription.read(bufDescr);

			// get the form names
			DocumentEntry longNames = null;

			try {
				longNames = (DocumentEntry) _formStorage.getEntry("Long Names");
				DocumentInputStream lmStream = new DocumentInputStream(
						longNames);
				EnumLongNames(lmStream, new StoreFormNames());
			} catch (java.io.FileNotFoundException e) {
				longNames = null;
			}

			try {

				DirectoryEntry camberEntry = (DirectoryEntry) this.get_dataStorage()
						.getEntry("Camber");
				longNames = (DocumentEntry) camberEntry.getEntry("Long Names");
				DocumentInputStream imStream = new DocumentInputStream(
						longNames);
				EnumLongNames(imStream, new StoreDatasetNames());
			} catch (java.io.FileNotFoundException e) {
				longNames = null;
			}

			EnumForms();

			this._camberTransactionInfoStream = loadCamberTransactionInfo();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
	private String getGetShortNameFromLongName(String longName) {
		return _formShortNames.get(longName);
	}

	public JLanForm getSubForm(String formName) {
		return _formList.get(formName.toLowerCase());
	}

	public DataSitePersistable geForm(String name) {
		return _formList.get(name);
	}

	public DataSitePersistable geFormLongName(String name) {
		String shortName = getGetShortNameFromLongName(name);
		return _formList.get(shortName);
	}

	public void set_dataStorage(DirectoryEntry _dataStorage) {
		this._dataStorage = _dataStorage;
	}

	public DirectoryEntry get_dataStorage() {
		return _dataStorage;
	}

	public ArrayList<JReference> getReferences(DirectoryEntry dir,
			String refName) {

		ArrayList<JReference> _refSet = new ArrayList<JReference>();

		try {
			DocumentEntry img = (DocumentEntry) dir.getEntry(refName);
			DocumentInputStream docStream = new DocumentInputStream(img);

			byte[] bufDescr = new byte[docStream.available()];
			docStream.read(bufDescr);
			docStream.close();

			ByteBuffer stream = ByteBuffer.wrap(bufDescr);

			byte[] target = new byte[4];
			ByteBuffer bfTarget = ByteBuffer.wrap(target);
			bfTarget.order(ByteOrder.LITTLE_ENDIAN);

			while (RWScramble(false, bfTarget, 2, stream)) {

				bfTarget.rewind();
				short len = bfTarget.getShort();

				ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
				RWScramble(false, bb, len, stream);

				_refSet.add(new JReference(new String(bb.array()), this));

			}

		} catch (Exception e) {

		}

		return _refSet;

	}

	public Hashtable<String, ClsLibMetadata> loadLibraryInfoColl() {

		Hashtable<String, ClsLibMetadata> coll = new Hashtable<String, ClsLibMetadata>();
		ClsLibMetadata tmp = null;
		DocumentEntry si = null;

		try {

			si = checkExistanceofEntry("CamberLibraryInfoColl");

			if (si != null) {

				DocumentInputStream docStream = new DocumentInputStream(si);

				byte[] scriptBuffer = new byte[docStream.available()];

				docStream.read(scriptBuffer);
				docStream.close();

				ByteBuffer stream = ByteBuffer.wrap(scriptBuffer);

				byte[] target = new byte[4];
				ByteBuffer bfTarget = ByteBuffer.wrap(target);
				bfTarget.order(ByteOrder.LITTLE_ENDIAN);

				ArrayList<JReference> references = new ArrayList<JReference>();

				while (RWScramble(false, bfTarget, 2, stream)) {

					bfTarget.rewind();
					short len = bfTarget.getShort();

					ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
					RWScramble(false, bb, len, stream);

					references.add(new JReference(new String(bb.array()), this));

				}

				PropertySet _libCollInformation = PropertySetFactory
						.create(new ByteArrayInputStream(references.get(0)
								.resolveEmbedded()));

				tmp = new ClsLibMetadata();

				List<?> list = _libCollInformation.getSections();

				for (Object sec : list.toArray()) {
					Section section = (Section) sec;

					Property[] properties = section.getProperties();

					for (Property prop : properties) {

						if (prop.getID() == 0x2) {
							tmp.libAcronym = prop.getValue().toString();
						} else if (prop.getID() == 0xd) {
							tmp.isStrikeoutAllowed = Boolean.parseBoolean(prop
									.getValue().toString());
						}

					}

					coll.put(tmp.libAcronym, tmp);
				}
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return coll;
	}

	// Returns the embedded byte stream for Camber Transaction Info
	public byte[] loadCamberTransactionInfo() {

		DocumentEntry si = null;
		_isLocked = false;
		_password = "";

		byte[] _return = null;
		try {

			si = checkExistanceofEntry("CamberTransactionInfo");

			if (si != null) {

				DocumentInputStream docStream = new DocumentInputStream(si);

				byte[] scriptBuffer = new byte[docStream.available()];

				docStream.read(scriptBuffer);
				docStream.close();

				ByteBuffer stream = ByteBuffer.wrap(scriptBuffer);

				byte[] target = new byte[4];
				ByteBuffer bfTarget = ByteBuffer.wrap(target);
				bfTarget.order(ByteOrder.LITTLE_ENDIAN);

				ArrayList<JReference> references = new ArrayList<JReference>();

				while (RWScramble(false, bfTarget, 2, stream)) {

					bfTarget.rewind();
					short len = bfTarget.getShort();

					ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
					RWScramble(false, bb, len, stream);

					references.add(new JReference(new String(bb.array()), this));

				}

				_return = references.get(0).resolveEmbedded();

				PropertySet _libCollInformation = PropertySetFactory
						.create(new ByteArrayInputStream(references.get(0)
								.resolveEmbedded()));

				List<?> list = _libCollInformation.getSections();

				for (Object sec : list.toArray()) {
					Section section = (Section) sec;

					Property[] properties = section.getProperties();

					for (Property prop : properties) {

						if (prop.getID() == 0x3) {
							_isLocked = Boolean.parseBoolean(prop.getValue()
									.toString());
						} else if (prop.getID() == 0x4) {
							_password = prop.getValue().toString();
						}

					}
				}
			}

		} catch (Exception e) {
		}

		return _return;
	}

	// Returns the root document entry with the given name, or null if absent
	private DocumentEntry checkExistanceofEntry(String EntryName) {
		DocumentEntry si = null;
		Iterator<?> iter = _root.getEntries();

		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			String strName = entry.getName();
			if (strName.equals(EntryName)) {
				si = (DocumentEntry) entry;
				break;
			}
		}

		return si;
	}

	// Imports general property information available in the SummaryInformation,
	// ZipFormInformation & ExtraFormInformation
	public ArrayList<Reportable> loadExtraInformation() {

		ArrayList<Reportable> tmpArrayProperties = new ArrayList<Reportable>();

		ClsImportFiles tmpImport = null;
		Property[] properties = null;
		List<?> list = null;
		DocumentEntry si = null;

		try {

			// Getting the title from "SummaryInformation"
			si = checkExistanceofEntry("\u0005SummaryInformation");

			if (si != null) {

				DocumentInputStream docStream = new DocumentInputStream(si);

				_summaryInformation = (SummaryInformation) PropertySetFactory
						.create(docStream);

				if (tmpImport == null) {
					tmpImport = new ClsImportFiles();
				}

				list = _summaryInformation.getSections();

				// only the first section is read
				Object[] sections = list.toArray();
				if (sections.length > 0) {
					Section section = (Section) sections[0];

					properties = section.getProperties();

					for (Property prop : properties) {
						if (prop.getID() == 0x2) {
							tmpImport.strTitle = prop.getValue().toString();
							break;
						}
					}

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Getting details for the following information from "ZipFormInformation"
		// Transaction Type
		// Property Type
		// Property Address
		try {
			si = checkExistanceofEntry("\u0005ZipFormInformation");

			if (si != null) {

				DocumentInputStream docStream = new DocumentInputStream(si);

				_extraFormInformation = PropertySetFactory.create(docStream);

				if (tmpImport == null) {
					tmpImport = new ClsImportFiles();
				}

				list = _extraFormInformation.getSections();

				// only the first section is read
				Object[] sections = list.toArray();
				if (sections.length > 0) {
					Section section = (Section) sections[0];

					properties = section.getProperties();

					for (Property prop : properties) {
						if (prop.getID() == 0x2) {
							tmpImport._TransactionType = prop.getValue()
									.toString();

						}

						if (prop.getID() == 0x3) {
							tmpImport._PropertyType = prop.getValue()
									.toString();

						}

						if (prop.getID() == 0x4) {
							if (prop.getValue().toString().trim().length() > 0) {
								tmpImport._strPropertyAddress = prop.getValue()
										.toString();
							}
						}

						if (prop.getID() == 0x5) {
							if (prop.getValue().toString().trim().length() > 0) {

								tmpImport._strPropertyAddress = tmpImport._strPropertyAddress
										.trim()
										+ " "
										+ prop.getValue().toString();

							}
						}

						if (prop.getID() == 0x6) {
							if (prop.getValue().toString().trim().length() > 0) {
								tmpImport._strPropertyAddress = tmpImport._strPropertyAddress
										.trim()
										+ ","
										+ prop.getValue().toString();
							}
						}

						if (prop.getID() == 0x7) {
							if (prop.getValue().toString().trim().length() > 0) {
								tmpImport._strPropertyAddress = tmpImport._strPropertyAddress
										.trim()
										+ " "
										+ prop.getValue().toString();
							}
						}

						if (prop.getID() == 0x14) {
							if (prop.getValue().toString().trim().length() > 0) {
								tmpImport._strBuyerName = prop.getValue()
										.toString();
							}
						}

						if (prop.getID() == 0x16) {
							if (prop.getValue().toString().trim().length() > 0) {
								tmpImport._strSellerName = prop.getValue()
										.toString();
							}
						}

						if (prop.getID() > 0x13) {
							break;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Getting details for the following information from "ExtraFormInformation"
		// Buyer Name
		// Seller Name
		try {
			si = checkExistanceofEntry("\u0005ExtraFormInformation");

			if (si != null) {

				DocumentInputStream docStream = new DocumentInputStream(si);

				_extraFormInformation = PropertySetFactory.create(docStream);

				if (tmpImport == null) {
					tmpImport = new ClsImportFiles();
				}

				list = _extraFormInformation.getSections();

				// only the first section is read
				Object[] sections = list.toArray();
				if (sections.length > 0) {
					Section section = (Section) sections[0];

					properties = section.getProperties();

					for (Property prop : properties) {
						if (prop.getID() == 0x14) {
							if (prop.getValue().toString().trim().length() > 0) {
								tmpImport._strBuyerName = prop.getValue()
										.toString();
							}
						}

						if (prop.getID() == 0x16) {
							if (prop.getValue().toString().trim().length() > 0) {
								tmpImport._strSellerName = prop.getValue()
										.toString();
							}
						}

						if (prop.getID() > 0x16) {
							break;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (tmpImport != null) {
			tmpArrayProperties.add(tmpImport);
		}

		// Return filled in object
		return tmpArrayProperties;

	}
}
