/*
 * Keeps per-session sync state in a concurrent map keyed by session id. open creates the entry at
 * login with the client version, getSession reads it, and updateRecebimentoLoteId replaces it.
 */
package br.gov.bradebex.esus.transport.service.impl.sync;

import br.gov.bradebex.esus.sync.common.protocol.Session;
import br.gov.bradebex.esus.transport.common.api.sync.SessaoSincronizacaoSyncDTO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * The server's open sync sessions by session id.
 */
@Component
public class SyncServerSession {

	private final Map<String, SessaoSincronizacaoSyncDTO> sessions = new ConcurrentHashMap<>();

	/**
	 * Called by the sync login.
	 */
	public void open(Session session, String clientVersion) {
		SessaoSincronizacaoSyncDTO dto = new SessaoSincronizacaoSyncDTO();
		dto.setClientVersion(clientVersion);
		// A second login with the same id replaces the earlier entry.
		sessions.put(session.getId(), dto);
	}

	public SessaoSincronizacaoSyncDTO getSession(Session session) {
		// Returns null for an id that was never opened.
		return sessions.get(session.getId());
	}

	public void updateRecebimentoLoteId(String sessionId, SessaoSincronizacaoSyncDTO dto) {
		sessions.put(sessionId, dto);
	}
}
