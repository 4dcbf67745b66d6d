// Stand-in for the report service's servers: one in-process server holding the element tree, jobs and hash store.
package de.vw.exam.client.reportservice.api;

import static de.vw.exam.reportservice.common.to.ReportElementKind.FILE;
import static de.vw.exam.reportservice.common.to.ReportElementKind.REPORT;

import de.vw.exam.client.reportservice.api.fileservice.ExamFileService;
import de.vw.exam.client.reportservice.api.reportservice.ExamReportService;
import de.vw.exam.client.reportservice.api.testbenchtokenservice.ExamTestbenchTokenService;
import de.vw.exam.client.reportservice.api.trustservice.ExamTrustService;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.reportservice.common.basetypes.JobState;
import de.vw.exam.reportservice.common.to.FileTO;
import de.vw.exam.reportservice.common.to.JobResultTO;
import de.vw.exam.reportservice.common.to.JobTO;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportElementKind;
import de.vw.exam.reportservice.common.to.ReportElementTO;
import de.vw.exam.reportservice.common.to.create.CreateFileTO;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

/**
 * The in-process stand-in for the report, trust, file and testbench token servers behind the client classes. Report
 * elements and jobs live in memory; uploaded files, the hash store and the signing secret live in the folder named by
 * the system property reportservice.standin.dir (default: reportservice-standin in java.io.tmpdir). The root projects
 * are named, comma-separated, by reportservice.standin.projects and get the ids 1, 2, ... in that order.
 */
public final class StandInServer implements IServiceSet {

	private static final String SIGNATURE = "\nsignature=";

	private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues()
			.registerTypeAdapter(ZonedDateTime.class,
					(JsonSerializer<ZonedDateTime>) (time, type, context) -> new JsonPrimitive(time.toString()))
			.registerTypeAdapter(ZonedDateTime.class,
					(JsonDeserializer<ZonedDateTime>) (json, type, context) -> ZonedDateTime.parse(json.getAsString()))
			.create();

	private final Logger log = Log.logger(this);
	private final Path dir;
	private final Path hashFile;
	private final byte[] secret;
	private final Map<Long, ReportElementTO> elements = new HashMap<>();
	private final Map<Long, List<ReportElementTO>> children = new HashMap<>();
	private final Map<Long, JobTO> jobs = new HashMap<>();
	private final Map<Long, JobResultTO> jobResults = new HashMap<>();
	private long lastId;
	private final ExamReportService reportService = new ExamReportService(this);
	private final ExamTrustService trustService = new ExamTrustService(this);
	private final ExamFileService fileService = new ExamFileService(this);
	private final ExamTestbenchTokenService tokenService = new ExamTestbenchTokenService(this);

	StandInServer() throws IOException {
		dir = Paths.get(System.getProperty("reportservice.standin.dir",
				Paths.get(System.getProperty("java.io.tmpdir"), "reportservice-standin").toString()));
		Files.createDirectories(dir);
		hashFile = dir.resolve("hashes.properties");
		secret = loadSecret(keyFile());
		for (final String name : System.getProperty("reportservice.standin.projects", "").split(",")) {
			if (!name.isBlank()) {
				final ProjectTO project = new ProjectTO();
				project.setName(name.trim());
				store(null, project, ReportElementKind.PROJECT);
			}
		}
		log.info("Report services started in " + dir + "; root projects: "
				+ children(null, null).stream().map(p -> p.getId() + " " + ((ProjectTO) p).getName()).collect(
						Collectors.joining(", ")));
	}

	private static byte[] loadSecret(final Path file) throws IOException {
		if (!Files.exists(file)) {
			final byte[] key = new byte[32];
			new SecureRandom().nextBytes(key);
			try {
				Files.write(file, Base64.getEncoder().encode(key), StandardOpenOption.CREATE_NEW);
			} catch (final FileAlreadyExistsException e) {
				// made by another process meanwhile
			}
		}
		return Base64.getDecoder().decode(Files.readAllBytes(file));
	}

	@Override
	public ExamReportService reportService() {
		return reportService;
	}

	@Override
	public ExamTrustService trustService() {
		return trustService;
	}

	@Override
	public ExamFileService fileService() {
		return fileService;
	}

	@Override
	public ExamTestbenchTokenService testbenchTokenService() {
		return tokenService;
	}

	/** Logs one line of the server log: who called, and what happened. */
	public void log(final String user, final String message) {
		log.info(user + ": " + message);
	}

	/** @throws AuthenticationException when no user is given */
	public static void authenticate(final String user) throws AuthenticationException {
		if (user == null || user.isBlank()) {
			throw new AuthenticationException("Not authenticated: no user given");
		}
	}

	/** @throws ReportServiceException when no user is given */
	public static void authorize(final String user) throws ReportServiceException {
		if (user == null || user.isBlank()) {
			throw new ReportServiceException("Not authorized: no user given");
		}
	}

	/** @return a deep copy, as a transfer over the wire would make it */
	@SuppressWarnings("unchecked")
	public static <T> T copy(final T object) {
		return object == null ? null : (T) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
	}

	/** @return copies of the elements */
	public static ReportElementTO[] copies(final List<? extends ReportElementTO> list) {
		return list.stream().map(StandInServer::copy).toArray(ReportElementTO[]::new);
	}

	/**
	 * Stores the element under its parent with a new id.
	 *
	 * @param parentKinds
	 *            the kinds the parent may have; any when none are given
	 * @throws ReportServiceException
	 *             when the parent id is null or unknown or the parent is of another kind
	 */
	public synchronized <T extends ReportElementTO> T add(final Long parentId, final T element,
			final ReportElementKind kind, final ReportElementKind... parentKinds) throws ReportServiceException {
		element(parentId, parentKinds);
		return store(parentId, element, kind);
	}

	private <T extends ReportElementTO> T store(final Long parentId, final T element, final ReportElementKind kind) {
		element.setId(++lastId);
		element.setParentId(parentId);
		element.setType(kind);
		elements.put(element.getId(), element);
		children.computeIfAbsent(parentId, p -> new ArrayList<>()).add(element);
		return element;
	}

	/**
	 * @param kinds
	 *            the kinds the element may have; any when none are given
	 * @return the stored element
	 * @throws ReportServiceException
	 *             when the id is null or unknown or the element is of another kind
	 */
	public synchronized ReportElementTO element(final Long id, final ReportElementKind... kinds)
			throws ReportServiceException {
		final ReportElementTO element = id == null ? null : elements.get(id);
		if (element == null) {
			throw new ReportServiceException("Unknown element id " + id);
		}
		if (kinds.length > 0 && !Arrays.asList(kinds).contains(element.getType())) {
			throw new ReportServiceException(
					"Element " + id + " is a " + element.getType() + ", not one of " + Arrays.toString(kinds));
		}
		return element;
	}

	/** Puts the element in the place of the stored one, keeping id, parent and kind. */
	public synchronized void replace(final ReportElementTO stored, final ReportElementTO element) {
		element.setId(stored.getId());
		element.setParentId(stored.getParentId());
		element.setType(stored.getType());
		elements.put(element.getId(), element);
		final List<ReportElementTO> siblings = children.get(stored.getParentId());
		siblings.set(siblings.indexOf(stored), element);
	}

	/** @return the stored children (the root projects for null), only those of the kind unless it is null */
	public synchronized List<ReportElementTO> children(final Long parentId, final ReportElementKind kind) {
		return children.getOrDefault(parentId, List.of()).stream().filter(c -> kind == null || c.getType() == kind)
				.collect(Collectors.toList());
	}

	/** Removes the element with all below it. */
	public synchronized void remove(final Long id) {
		final ReportElementTO element = elements.remove(id);
		for (final ReportElementTO child : children(id, null)) {
			remove(child.getId());
		}
		children.remove(id);
		children.get(element.getParentId()).remove(element);
	}

	/** Removes the element's children of the kind with all below them. */
	public synchronized void removeChildren(final Long parentId, final ReportElementKind kind) {
		for (final ReportElementTO child : children(parentId, kind)) {
			remove(child.getId());
		}
	}

	/** @return the id of the report holding the element (the element itself if it is one) */
	public synchronized Long reportOf(final Long id) throws ReportServiceException {
		ReportElementTO element = element(id);
		while (element.getType() != REPORT) {
			if (element.getParentId() == null) {
				throw new ReportServiceException("Element " + id + " is not part of a report");
			}
			element = element(element.getParentId());
		}
		return element.getId();
	}

	/** @return the stored files below the element, depth first */
	public synchronized List<FileTO> files(final Long id) {
		final List<FileTO> files = new ArrayList<>();
		for (final ReportElementTO child : children(id, null)) {
			if (child instanceof FileTO) {
				files.add((FileTO) child);
			}
			files.addAll(files(child.getId()));
		}
		return files;
	}

	/**
	 * Registers a file of the owner under the client's key, in the bucket of the owner's report.
	 */
	public FileTO addFile(final Long ownerId, final CreateFileTO create) throws ReportServiceException {
		if (create == null || create.getKey() == null) {
			throw new ReportServiceException("A file needs a key");
		}
		final FileTO file = new FileTO();
		file.setKey(create.getKey());
		file.setSize(create.getSize());
		file.setBucketName("report-" + reportOf(ownerId));
		return add(ownerId, file, FILE);
	}

	/** @return where the file service keeps the file of that bucket and key */
	public Path file(final String bucket, final String key) {
		return dir.resolve(bucket).resolve(key);
	}

	/** @return the new job's id */
	public synchronized Long addJob(final JobState state, final String result) {
		final JobTO job = new JobTO();
		job.setState(state);
		jobs.put(++lastId, job);
		jobResults.put(lastId, new JobResultTO(result));
		return lastId;
	}

	/** @return a copy of the job */
	public synchronized JobTO job(final Long id) throws ReportServiceException {
		if (!jobs.containsKey(id)) {
			throw new ReportServiceException("Unknown job id " + id);
		}
		return copy(jobs.get(id));
	}

	/** @return the job's result */
	public synchronized JobResultTO jobResult(final Long id) throws ReportServiceException {
		job(id);
		return jobResults.get(id);
	}

	/** @return the hashes by key, as the hash store holds them now */
	public synchronized Properties hashes() throws CommunicationException {
		final Properties hashes = new Properties();
		if (Files.exists(hashFile)) {
			try (Reader reader = Files.newBufferedReader(hashFile)) {
				hashes.load(reader);
			} catch (final IOException e) {
				throw new CommunicationException("Cannot read the hash store: " + e.getMessage(), e);
			}
		}
		return hashes;
	}

	/** Stores the hash under the key and rewrites the hash store. */
	public synchronized void storeHash(final String key, final String hash) throws CommunicationException {
		final Properties hashes = hashes();
		hashes.setProperty(key, hash);
		try (Writer writer = Files.newBufferedWriter(hashFile)) {
			hashes.store(writer, "file hashes by key");
		} catch (final IOException e) {
			throw new CommunicationException("Cannot write the hash store: " + e.getMessage(), e);
		}
	}

	/** @return the text followed by a line with its signature */
	public String sign(final String text) {
		return text + SIGNATURE + mac(secret, text);
	}

	/**
	 * The check of the token server, which shares the trust server's key only through the key file: it reads the
	 * key at each call.
	 *
	 * @return the signed text without its signature
	 * @throws CommunicationException
	 *             when the key file cannot be read
	 * @throws ReportServiceException
	 *             when the text carries no valid signature
	 */
	public String verifyWithKeyFile(final String signed) throws CommunicationException, ReportServiceException {
		try {
			return verify(signed, loadSecret(keyFile()));
		} catch (final IOException | IllegalArgumentException e) {
			throw new CommunicationException("Cannot read the trust key: " + e.getMessage(), e);
		}
	}

	private Path keyFile() {
		return dir.resolve("trust.key");
	}

	/**
	 * @return the signed text without its signature
	 * @throws ReportServiceException
	 *             when the text carries no valid signature
	 */
	public String verify(final String signed) throws ReportServiceException {
		return verify(signed, secret);
	}

	private static String verify(final String signed, final byte[] key) throws ReportServiceException {
		final int at = signed == null ? -1 : signed.lastIndexOf(SIGNATURE);
		if (at < 0 || !MessageDigest.isEqual(mac(key, signed.substring(0, at)).getBytes(StandardCharsets.UTF_8),
				signed.substring(at + SIGNATURE.length()).getBytes(StandardCharsets.UTF_8))) {
			throw new ReportServiceException("The text carries no valid signature of the trust service");
		}
		return signed.substring(0, at);
	}

	private static String mac(final byte[] key, final String text) {
		try {
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (final GeneralSecurityException e) {
			throw new IllegalStateException("HmacSHA256 is not available", e);
		}
	}
}
