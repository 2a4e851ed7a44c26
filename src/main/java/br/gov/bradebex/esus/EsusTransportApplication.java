package br.gov.bradebex.esus;

import java.time.Clock;

import javax.ejb.Singleton;
import javax.ejb.Stateless;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the module: scans the project's packages, registers the EJB-annotated classes as Spring
 * beans and enables scheduling.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@EnableScheduling
@EntityScan({ "br.gov.bradebex.esus", "br.ufsc.bridge" })
@ComponentScan(basePackages = { "br.gov.bradebex.esus", "br.ufsc.bridge" }, includeFilters = @ComponentScan.Filter(
		type = FilterType.ANNOTATION, classes = { Stateless.class, Singleton.class }))
public class EsusTransportApplication {

	public static void main(String[] args) {
		SpringApplication.run(EsusTransportApplication.class, args);
	}

	@Bean
	public Clock clock() {
		return Clock.systemDefaultZone();
	}
}
