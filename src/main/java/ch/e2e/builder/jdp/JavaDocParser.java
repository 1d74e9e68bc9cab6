/*
 * Parses one Java compilation unit at the Java 17 level. Every method declaration found anywhere
 * in its tree, including those of nested classes, becomes a MethodDeclaration. Each one holds the
 * method name, the trimmed javadoc description, and each parameter's name and type as written.
 */
package ch.e2e.builder.jdp;

import ch.e2e.builder.jdp.ast.MethodDeclaration;
import ch.e2e.builder.jdp.ast.Parameter;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseProblemException;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Reads the method declarations and their javadoc from Java source.
 */
public class JavaDocParser {

	public static List<MethodDeclaration> parse(Reader reader) {
		ParserConfiguration configuration = new ParserConfiguration()
				.setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17);
		ParseResult<CompilationUnit> result = new JavaParser(configuration).parse(reader);
		// When the parse yields no tree, throws ParseProblemException carrying the problems the
		// parser reported.
		CompilationUnit unit = result.getResult().orElseThrow(() -> new ParseProblemException(result.getProblems()));

		List<MethodDeclaration> declarations = new ArrayList<MethodDeclaration>();
		for (com.github.javaparser.ast.body.MethodDeclaration method : unit
				.findAll(com.github.javaparser.ast.body.MethodDeclaration.class)) {
			// Keeps only the javadoc's description text and drops block tags such as @param. A
			// method without javadoc gets null.
			String description = method.getJavadoc().map(javadoc -> javadoc.getDescription().toText().trim()).orElse(null);
			// Types keep their written form. Example: List<String> stays "List<String>" and is not
			// resolved to a full class name.
			List<Parameter> parameters = method.getParameters().stream()
					.map(parameter -> new Parameter(parameter.getNameAsString(), parameter.getType().asString()))
					.collect(Collectors.toList());
			declarations.add(new MethodDeclaration(method.getNameAsString(), description, parameters));
		}
		// Returned in the order the tree walk found the methods.
		return declarations;
	}
}
