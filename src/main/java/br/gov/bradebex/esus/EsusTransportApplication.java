/*
 * Spring Boot entry point. Component scanning covers both base packages and, besides the usual
 * stereotypes, picks up classes marked @Stateless or @Singleton, so EJB-style services become
 * Spring beans. @EnableScheduling drives startEnvio, which hands each run to the injected timer
 * service.
 */
package br.gov.bradebex.esus;

import br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir.envio.EnvioDadoTransporteTimerServiceImpl;

import java.time.Clock;

import javax.ejb.Singleton;
import javax.ejb.Stateless;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * Starts the module: scans the project's packages, registers the EJB-annotated classes as Spring
 * beans, and sends to the active nodes on a schedule.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@EnableScheduling
@EntityScan({ "br.gov.bradebex.esus", "br.ufsc.bridge" })
@ComponentScan(basePackages = { "br.gov.bradebex.esus", "br.ufsc.bridge" }, includeFilters = @ComponentScan.Filter(
		type = FilterType.ANNOTATION, classes = { Stateless.class, Singleton.class }))
public class EsusTransportApplication {

	@Autowired
	private EnvioDadoTransporteTimerServiceImpl envioDadoTransporteTimerService;

	public static void main(String[] args) {
		SpringApplication.run(EsusTransportApplication.class, args);
	}

	// Injectable Clock on the system time in the JVM default zone.
	@Bean
	public Clock clock() {
		return Clock.systemDefaultZone();
	}

	// The first run waits esus.envio.intervalo-ms after startup, and each later run starts that
	// long after the previous one ends. With 60000, runs never overlap and start at least a minute
	// apart.
	@Scheduled(initialDelayString = "${esus.envio.intervalo-ms}", fixedDelayString = "${esus.envio.intervalo-ms}")
	public void startEnvio() {
		envioDadoTransporteTimerService.startEnvio();
	}
}
