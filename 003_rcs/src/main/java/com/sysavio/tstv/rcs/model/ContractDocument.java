package com.sysavio.tstv.rcs.model;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.rowset.serial.SerialBlob;

/**
 * Holds the contract file both as a JDBC Blob and as raw bytes. Each setter rebuilds the other
 * form, so the two stay in step only if both setters are used.
 */
public class ContractDocument extends BaseAuditableModel
{
	private Long contractDocumentId;

	private Contract contract;

	private String contractFileName;

	private Blob contractFile;

	private byte[] rawContractFile;

	/**
	 * Empty Constructor
	 */
	public ContractDocument()
	{
		super();
	}

	/**
	 * Constructor
	 * @param contractDocumentId
	 * @param contract
	 * @param contractFileName
	 */
	public ContractDocument(Long contractDocumentId, Contract contract, String contractFileName)
	{
		super();
		this.contractDocumentId = contractDocumentId;
		this.contract = contract;
		this.contractFileName = contractFileName;
	}

	/**
	 * Constructor
	 * @param contractDocumentId
	 * @param contract
	 * @param contractFileName
	 * @param contractFile
	 * @param createdBy
	 * @param updatedBy
	 * @param createDate
	 * @param updateDate
	 */
	public ContractDocument(Long contractDocumentId, Contract contract, String contractFileName, Blob contractFile, String createdBy, String updatedBy, Date createDate, Date updateDate)
	{
		super(createdBy, updatedBy, createDate, updateDate);
		this.contractDocumentId = contractDocumentId;
		this.contract = contract;
		this.contractFileName = contractFileName;
		this.contractFile = contractFile;
	}

	/**
	 * @return the contractDocumentId
	 */
	public Long getContractDocumentId()
	{
		return contractDocumentId;
	}

	/**
	 * @param contractDocumentId the contractDocumentId to set
	 */
	public void setContractDocumentId(Long contractDocumentId)
	{
		this.contractDocumentId = contractDocumentId;
	}

	/**
	 * @return the contract
	 */
	public Contract getContract()
	{
		return contract;
	}

	/**
	 * @param contract the contract to set
	 */
	public void setContract(Contract contract)
	{
		this.contract = contract;
	}

	/**
	 * @return the contractFileName
	 */
	public String getContractFileName()
	{
		return contractFileName;
	}

	/**
	 * @param contractFileName the contractFileName to set
	 */
	public void setContractFileName(String contractFileName)
	{
		this.contractFileName = contractFileName;
	}

	/**
	 * @return the contractFile
	 */
	public Blob getContractFile()
	{
		return contractFile;
	}

	/**
	 * @param contractFile the contractFile to set
	 */
	public void setContractFile(Blob contractFile)
	{
		this.contractFile = contractFile;
		// A null Blob gives an empty array here, and an unreadable Blob gives null.
		this.rawContractFile = blobToBytes(this.contractFile);
	}

	/**
	 * @return the rawContractFile
	 */
	public byte[] getRawContractFile()
	{
		return rawContractFile;
	}

	/**
	 * @param rawContractFile - the rawContractFile to set
	 */
	public void setRawContractFile(byte[] rawContractFile)
	{
		this.rawContractFile = rawContractFile;
		// An empty or null array leaves the Blob null, because bytesToBlob returns null for both.
		this.contractFile = bytesToBlob(this.rawContractFile);
	}

	/**
	 * Convert a byte array to a Blob
	 * @param rawData
	 */
	private Blob bytesToBlob(byte[] rawData)
	{
		Blob retVal = null;
		try
		{
			// A zero-length array yields a null Blob, not an empty SerialBlob. A null array fails
			// on length and ends as null through the catch.
			if (rawData.length > 0)
			{
				retVal = new SerialBlob(rawData);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Convert a Blob to a byte array; returns null if the Blob cannot be read
	 * @param data
	 */
	private byte[] blobToBytes(Blob data)
	{
		// This empty array, not null, is what a null Blob converts to.
		byte[] retVal = new byte[] {};

		try
		{
			if (data != null)
			{
				// Blob positions start at 1, so this reads the whole content. The int cast limits
				// a file to Integer.MAX_VALUE bytes.
				retVal = data.getBytes(1, (int) data.length());
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
		return retVal;
	}
}
