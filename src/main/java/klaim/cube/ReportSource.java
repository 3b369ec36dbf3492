package klaim.cube;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import klaim.cube.loaders.TemplateLoader;

/**
 * Класс, определяющий источник данных для обсчетов
 */
public class ReportSource implements Serializable {

	public ReportSource(String name) {
		this.name = name;
	}

	/**
	 * Only name and loader are copied, and the loader object is shared; counts and query start
	 * empty.
	 */
	public ReportSource(ReportSource report) {
		this.name = report.name;
		this.loader = report.loader;
	}


	public boolean isSpecial() {
		return name.equals("TestSales") || name.toLowerCase().endsWith("mag");
	}


	// подстановка в запрос значений параметров и закешированных результатов
	public void prepare() throws Exception {

		for (int i=0; i < loader.count(); i++) {
			TemplateLoader.Placeholder ph = loader.get(i);
			// Stops at the first placeholder without a value; replacements already made stay in
			// query.
			if (ph.value == null)
				throw new Exception("Не задано значение " + ph.label);
			query = query.replace("%%" + ph.key + "%%", ph.value);
		}

		loader.close();

		// кеш применяется только если его версия совпадает с хешем запроса
		HashMap<String, String> results = Cube.resultCache.find(name);
		// The cache version is compared with the hash of the query after placeholder substitution,
		// so changing any parameter value makes the cached results unused.
		if (results != null && 
			results.get("version").equals(Integer.toString(query.hashCode()))) {
			for (Map.Entry<String, String> result : results.entrySet()) {
				query = query.replace("**" + result.getKey() + "**", result.getValue());
				loader.set(result.getKey(), result.getValue());
			}
		}

	}


	// расчет среднего значения
	public double average() {
		// With dayCount 0 this gives Infinity, or NaN when resultCount is also 0, not an
		// exception.
		return (double)resultCount / dayCount;
	}


	// суммирует значения другого источника
	public void add(ReportSource report) {
		staffCount += report.staffCount;
		freelanceCount += report.freelanceCount;
		totalCount += report.totalCount;

		dayCount += report.dayCount;
		resultCount += report.resultCount;

		// A null time in the other source leaves this one unchanged.
		if (report.latestTime != null && (latestTime == null || latestTime.isBefore(report.latestTime)))
			latestTime = report.latestTime;
	}


	// сбрасывает значения ведомости
	public void reset() {
		// Keeps name, query and loader.
		this.calculated = false;
		this.staffCount = 0;
		this.freelanceCount = 0;
		this.totalCount = 0;

		this.dayCount = 0;
		this.resultCount = 0;
		this.latestTime = null;
	}


	public String getSourceName() {
		if (loader != null) {
			return loader.name();
		}
		return "";
	}

	public String name; // источник персонала
	public String days; // в понедельник-воскресенье
	public long staffCount;	// штатных сотрудников
	public long freelanceCount;	// внештатных сотрудников
	public long totalCount;	// всех сотрудников

	public boolean calculated;	  // обсчитан
	public String query;	  // sql запрос для расчета данных для источника 
	public TemplateLoader loader; // параметры для создания запроса

	public long dayCount; // для расчета среднего значения
	public long resultCount; // сотрудников получилось
	public LocalDateTime latestTime;	  // самое позднее время


}
