/*
 * Persists, reattaches, merges, deletes and queries StillImage entities through the Hibernate
 * session supplied by BaseDao, logging each step and rethrowing any runtime failure after logging
 * it. Paged listing and counting both build their HQL with the one-argument buildStringForFind and
 * bind the same "name" parameter, so both match the same rows. A separate bulk HQL delete removes
 * the StillImageRmSync rows linked to one RM.
 */
package com.sysavio.tstv.rcs.dao;

import com.sysavio.displaytag.pagination.PaginationInfo;
import com.sysavio.tstv.rcs.model.StillImage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Example;

/**
 * DAO to manage StillImage entities.
 * 
 */
public class StillImageRepositoryDao extends BaseDao {

	private static final Log log = LogFactory.getLog(StillImageRepositoryDao.class);

	public void persist(StillImage transientInstance) {
		log.debug("persisting StillImage instance");
		try {
			getSession().persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void attachDirty(StillImage instance) {
		log.debug("attaching dirty StillImage instance");
		try {
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void attachClean(StillImage instance) {
		log.debug("attaching clean StillImage instance");
		try {
			// LockMode.NONE reattaches a detached instance to the session without a version check
			// or any update SQL, so changes made while detached are not written.
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void delete(StillImage sImg) {
		log.debug("deleting StillImage instance");
		try {
			Session session = getSession();
			session.delete(sImg);
			// Flushing right away runs the delete SQL inside this try block, so a database error
			// is logged and rethrown here rather than at a later flush.
			session.flush();
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public StillImage merge(StillImage detachedInstance) {
		log.debug("merging StillImage instance");
		try {
			// Hibernate copies the detached state onto a managed instance and returns that copy;
			// callers must use the result, because the argument stays detached.
			StillImage result = (StillImage) getSession()
					.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public StillImage findById(String id) {
		log.debug("getting StillImage instance with id: " + id);
		try {
			StillImage instance = (StillImage) getSession().get(
					StillImage.class, id);
			if (instance == null) {
				log.debug("get successful, no instance found");
			} else {
				log.debug("get successful, instance found");
			}
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<StillImage> findByExample(StillImage instance) {
		log.debug("finding StillImage instance by example");
		try {
			// Example.create matches on the instance's non-null properties, so an instance with
			// only imageName set finds rows with exactly that name.
			List<StillImage> results = (List<StillImage>) getSession()
					.createCriteria("com.sysavio.tstv.rcs.model.StillImage")
					.add(Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	/**
	 * save (Still Image)
	 */
	public void saveStillImage(StillImage simg, byte[] imageData,
			byte[] thumbnailData) {
		// The raw image and thumbnail bytes are set on the entity before saving, so they are
		// stored together with its other fields.
		simg.setRawImage(imageData);
		simg.setRawThumbnail(thumbnailData);
		this.save(simg);
	}

	private String buildStringForFind(String searchForName,
			PaginationInfo paginationInfo) {
		StringBuilder hql = new StringBuilder();
		hql.append("select new ")
				.append(StillImage.class.getName())
				.append("(stillImage.imageName, stillImage.aspectRatio, stillImage.fileSize, stillImage.checksum, stillImage.fileName)");
		hql.append(" from StillImage stillImage");

		if (StringUtils.isNotEmpty(searchForName))
			hql.append(" where stillImage.imageName LIKE '").append(
					searchForName).append("%'");

		String sortField = null;
		if (paginationInfo != null) {
			sortField = paginationInfo.getSortCriterion();
			if (sortField == null)
				sortField = "stillImage.imageName";
		}

		hql.append(" order by ").append(sortField).append(" ")
				.append(getSortDirectionString(paginationInfo.getSortDirection()));

		return hql.toString();
	}

	/**
	 * search for StillImage objects matching the search name pattern and
	 * returns results in the pagination range
	 */
	@SuppressWarnings("unchecked")
	public List<StillImage> find(String searchForName, int startingIndex,
			int maxResults) {
		List<StillImage> result = new ArrayList<StillImage>();
		try {
			// The query selects through a five-argument StillImage constructor, so results carry
			// only name, aspect ratio, size, checksum and file name, not the raw image bytes.
			String hql = this.buildStringForFind(searchForName);
			Query query = getSession().createQuery(hql);
			// The search is a case-insensitive prefix match: "logo" is bound as "LOGO%" and
			// compared with UPPER(imageName), so "Logo_1" matches. An empty or null name adds no
			// where clause and lists every image.
			if (StringUtils.isNotEmpty(searchForName))
				query.setParameter("name", searchForName.toUpperCase() + "%");
			// For example, startingIndex 20 with maxResults 10 returns rows 21 to 30 in name
			// order.
			query.setMaxResults(maxResults);
			query.setFirstResult(startingIndex);
			result = query.list();
		} catch (RuntimeException re) {
			log.error("find by given criteria failed", re);
			throw re;
		}
		return result;
	}

	/**
	 * search for total count for StillImage objects matching the search name
	 * pattern
	 */
	@SuppressWarnings("unchecked")
	public int getTotalRecordCountForFind(String searchForName) {
		List<StillImage> result = new ArrayList<StillImage>();
		try {
			// The count is taken by loading every matching row and returning the list size, so it
			// always agrees with what find pages through.
			String hql = this.buildStringForFind(searchForName);
			Query query = getSession().createQuery(hql);
			if (StringUtils.isNotEmpty(searchForName))
				query.setParameter("name", searchForName.toUpperCase() + "%");
			result = query.list();
		} catch (RuntimeException re) {
			log.error("getTotalRecordCountForFind by given criteria failed", re);
			throw re;
		}
		return result.size();
	}

	/**
	 * builds the find query; a non-empty search name is bound to the "name"
	 * parameter
	 */
	private String buildStringForFind(String searchForName) {
		StringBuilder hql = new StringBuilder();
		hql.append("select new ")
				.append(StillImage.class.getName())
				.append("(stillImage.imageName, stillImage.aspectRatio, stillImage.fileSize, stillImage.checksum, stillImage.fileName)");
		hql.append(" from StillImage stillImage");

		if (StringUtils.isNotEmpty(searchForName))
			hql.append(" where UPPER(stillImage.imageName) LIKE :name");

		hql.append(" order by stillImage.imageName");
		return hql.toString();
	}

	/**
	 * Deletes the still image synchronisation entries (StillImageRmSync) of the given RM.
	 */
	public void deleteStillImageRmSyncOfRm(Long rmId) {
		log.debug("deleting StillImageRmSync instances of rm: " + rmId);
		try {
			// This is a bulk HQL delete, which runs directly against the database without loading
			// StillImageRmSync objects into the session. executeUpdate returns the number of rows
			// removed.
			Query query = getSession().createQuery("delete from StillImageRmSync sync where sync.rm.rmId = :rmId");
			query.setParameter("rmId", rmId);
			int deletedRows = query.executeUpdate();
			log.debug("StillImageRmSync: deleted " + deletedRows + " rows");
		} catch (RuntimeException re) {
			log.error("deleteStillImageRmSyncOfRm failed", re);
			throw re;
		}
	}
}
