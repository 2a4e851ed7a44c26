/*
 * Answers MainServiceThrift calls posted to /thrift by passing each request body through a
 * multiplexed binary-protocol processor and sending back the bytes it writes, or status 500 on a
 * Thrift error. transmitBatch stores the time of each batch and the first copy of each uuid in a
 * concurrent map. checkAvailability derives the wait from that time: with minIntervalMs 2000 and a
 * batch 500 ms ago it gives 1500, and before any batch it gives 0.
 */
package destino;

import br.gov.bradebex.esus.transport.common.generated.thrift.DadoTransporteThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.InstalacaoDestinoThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.MainServiceThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.TransmitBatchItemThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.TransmitBatchResponseThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.availability.AvailabilityRequestThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.availability.AvailabilityResponseThrift;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * STAND-IN, not the real thing: a destination installation (another server of the network) for
 * trying and testing the sending. It serves MainServiceThrift over HTTP at /thrift, keeps the
 * records it takes, refuses a record it already has or one that fails validation, asks senders to
 * wait until minIntervalMs have passed since the last batch it took, and describes itself from its
 * options.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=destino.DestinoInstalacaoStub -Dexec.args="PORT [UUID] [producao|treinamento] [TRANSPORT_VERSION]"
 */
public class DestinoInstalacaoStub implements MainServiceThrift.Iface {

	private final String uuidInstalacao;
	private final boolean treinamento;
	private final String versaoTransporte;
	private final long minIntervalMs;
	private final Map<String, DadoTransporteThrift> recebidos = new ConcurrentHashMap<>();
	private volatile long ultimoLote;
	private HttpServer server;

	public DestinoInstalacaoStub(String uuidInstalacao, boolean treinamento, String versaoTransporte,
			long minIntervalMs) {
		this.uuidInstalacao = uuidInstalacao;
		this.treinamento = treinamento;
		this.versaoTransporte = versaoTransporte;
		this.minIntervalMs = minIntervalMs;
	}

	public static void main(String[] args) throws IOException {
		DestinoInstalacaoStub stub = new DestinoInstalacaoStub(args.length > 1 ? args[1] : UUID.randomUUID().toString(),
				args.length > 2 && "treinamento".equals(args[2]),
				args.length > 3 ? args[3] : TransportVersionEnum.getCurrent().asString(), 2000);
		System.out.println("Destino " + stub.uuidInstalacao + " em http://localhost:" + stub.start(Integer.parseInt(args[0]))
				+ "/thrift");
	}

	/**
	 * Starts serving on port (0: a free one) and returns the port.
	 */
	public int start(int port) throws IOException {
		TMultiplexedProcessor processor = new TMultiplexedProcessor();
		processor.registerProcessor("eSUS.MainServiceThrift", new MainServiceThrift.Processor<>(this));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/thrift", exchange -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				TBinaryProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(in, out));
				processor.process(protocol, protocol);
				exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
				exchange.sendResponseHeaders(200, out.size());
				exchange.getResponseBody().write(out.toByteArray());
			} catch (TException e) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public Map<String, DadoTransporteThrift> getRecebidos() {
		return recebidos;
	}

	@Override
	public AvailabilityResponseThrift checkAvailability(AvailabilityRequestThrift request) {
		return new AvailabilityResponseThrift(Math.max(0, ultimoLote + minIntervalMs - System.currentTimeMillis()));
	}

	@Override
	public TransmitBatchResponseThrift transmitBatch(List<DadoTransporteThrift> dados) {
		ultimoLote = System.currentTimeMillis();
		List<TransmitBatchItemThrift> items = new ArrayList<>();
		for (DadoTransporteThrift dado : dados) {
			TransmitBatchItemThrift item = new TransmitBatchItemThrift().setUuid(dado.getUuidDadoSerializado());
			try {
				dado.validate();
				if (recebidos.putIfAbsent(dado.getUuidDadoSerializado(), dado) != null) {
					item.setError("Registro já recebido: " + dado.getUuidDadoSerializado());
				}
			} catch (TException e) {
				item.setError(e.getMessage());
			}
			items.add(item);
		}
		System.out.println("Lote de " + dados.size() + " registros; guardados ao todo: " + recebidos.size());
		return new TransmitBatchResponseThrift(items);
	}

	@Override
	public InstalacaoDestinoThrift getInstalacaoDestino() {
		return new InstalacaoDestinoThrift(uuidInstalacao, treinamento, List.of(versaoTransporte));
	}
}
