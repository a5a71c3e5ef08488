package com.dratetro.dmfservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.dratetro.dmfservice package.
 * All element names use the empty namespace.
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _ClientError_QNAME = new QName("", "error");
	private final static QName _JobURIs_QNAME = new QName("", "jobURIs");
	private final static QName _AllJobURIs_QNAME = new QName("", "allJobURIs");
	private final static QName _STPJobStatus_QNAME = new QName("", "jobStatus");
	private final static QName _AllJobStatus_QNAME = new QName("", "allJobStatus");
	private final static QName _AllJobDetails_QNAME = new QName("", "allJobDetails");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.dratetro.dmfservice
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link AllJobURIs }
	 * 
	 */
	public AllJobURIs createJobURIList() {
		return new AllJobURIs();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link AllJobURIs }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "allJobURIs")
	public JAXBElement<AllJobURIs> createJobURIList(AllJobURIs value) {
		return new JAXBElement<AllJobURIs>(_AllJobURIs_QNAME,
				AllJobURIs.class, null, value);
	}
	
	/**
	 * Create an instance of {@link AllJobDetails }
	 * 
	 */
	public AllJobDetails createAllJobDetails() {
		return new AllJobDetails();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link AllJobDetails }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "allJobDetails")
	public JAXBElement<AllJobDetails> createAllJobDetails(
			AllJobDetails value) {
		return new JAXBElement<AllJobDetails>(_AllJobDetails_QNAME,
				AllJobDetails.class, null, value);
	}
	
	/**
	 * Create an instance of {@link AllJobStatus }
	 * 
	 */
	public AllJobStatus createAllJobStatus() {
		return new AllJobStatus();
	}
	
	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link AllJobStatus }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "allJobStatus")
	public JAXBElement<AllJobStatus> createAllJobStatus(
			AllJobStatus value) {
		return new JAXBElement<AllJobStatus>(_AllJobStatus_QNAME,
				AllJobStatus.class, null, value);
	}

	public JobURIs createJobURIs() {
		return new JobURIs();
	}

	@XmlElementDecl(namespace = "", name = "jobURIs")
	public JAXBElement<JobURIs> createJobURIs(JobURIs value) {
		return new JAXBElement<JobURIs>(_JobURIs_QNAME, JobURIs.class, null,
				value);
	}

	/**
	 * Create an instance of {@link ClientError }
	 * 
	 */
	public ClientError createError() {
		return new ClientError();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ClientError }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "error")
	public JAXBElement<ClientError> createClientError(ClientError value) {
		return new JAXBElement<ClientError>(_ClientError_QNAME,
				ClientError.class, null, value);
	}

	/**
	 * Create an instance of {@link STPJobStatus }
	 * 
	 */
	public STPJobStatus createSTPJobStatus() {
		return new STPJobStatus();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link STPJobStatus }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "jobStatus")
	public JAXBElement<STPJobStatus> createSTPJobStatus(STPJobStatus value) {
		return new JAXBElement<STPJobStatus>(_STPJobStatus_QNAME,
				STPJobStatus.class, null, value);
	}

}
